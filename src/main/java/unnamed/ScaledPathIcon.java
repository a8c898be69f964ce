/*
 * Builds a fixed outline, defined in a 512 by 512 coordinate space, into an android.graphics.Path
 * fitted to a given Rect. updatePath picks one uniform scale so the whole space fits inside the
 * bounds, emits every point of the outline multiplied by that scale, then moves the result to the
 * bounds' top-left corner and sets even-odd filling. The Path is a public field that each
 * successful call clears and rebuilds in place. Anyone drawing it should therefore read it after
 * updatePath has run for the current bounds.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.Rect;

public class ScaledPathIcon {

    /**
     * Holds the source coordinate space as x, y, width, height; only the width and height entries
     * are read, so the outline coordinates below are understood as lying between 0 and 512 on each
     * axis.
     */
    private static final float[] VIEWPORT = new float[]{
            0, 0, 512, 512
    };
    /**
     * Shared output of updatePath, created once and reused, so a caller keeping a reference sees
     * each rebuild; if updatePath returns early on bad bounds, the previous contents stay
     * untouched.
     */
    public Path path = new Path();

    /**
     * Rebuilds the path for the given bounds. With an empty or inverted rect, where width or
     * height is zero or negative, nothing happens, so the path keeps whatever shape the last valid
     * call produced (or stays empty if none has succeeded). The result covers a rect no larger
     * than bounds, starting at its top-left corner.
     */
    protected void updatePath(Rect bounds) {
        float viewportWidth = VIEWPORT[2];
        float viewportHeight = VIEWPORT[3];
        // Every dimension must be positive; this also keeps the divisions by bounds.height() and
        // by the viewport size just below from dividing by zero.
        if (viewportHeight > 0 && viewportWidth > 0 && bounds.width() > 0 && bounds.height() > 0) {
            path.reset();
            // Fit the viewport into the bounds while keeping its aspect ratio
            float scale;
            // The cast makes this a float division; with plain ints, bounds of 200 by 300 would
            // give 0 instead of about 0.667 and always pick the width branch.
            if ((float) bounds.width()
                    / bounds.height() > viewportWidth / viewportHeight) {
                // Bounds wider than the viewport's shape are limited by height. Example: bounds
                // 200 by 100 give ratio 2 > 1, so scale = 100 / 512 ≈ 0.195 and the outline spans
                // 100 by 100, leaving 100 pixels unused on the right.
                scale = bounds.height() / viewportHeight;
            } else {
                // Taller or equally shaped bounds are limited by width. Example: 100 by 300 gives
                // 0.333 < 1, so scale = 100 / 512 and the outline spans 100 by 100 from the top.
                // When the ratios are equal both branches give the same value.
                scale = bounds.width() / viewportWidth;
            }
            int scaledHeight = Math.round(scale * viewportHeight);
            int horizontalSlack = bounds.width() - Math.round(viewportWidth * scale);
            int verticalSlack = bounds.height() - scaledHeight;
            path.reset();
            // Main outline. Absolute calls scale each coordinate directly, and relative rLineTo
            // and rCubicTo calls scale their offsets from the current point. Because both are
            // multiplied by the same factor, the whole contour is a uniform scaling about the
            // origin, and shape and proportions are kept for any bounds.
            path.moveTo(43.204f * scale, 433.314f * scale);
            // Each rCubicTo takes two control points and an end point, all as offsets from the
            // point where the segment starts, not from each other. Changing one segment's end
            // therefore shifts every later relative segment until the next absolute call.
            path.rCubicTo(-10.736f * scale, 9.114f * scale, -28.795f * scale, 15.843f * scale, -32.375f * scale, 29.9f * scale);
            path.rCubicTo(-5.918f * scale, 12.526f * scale, -11.669f * scale, 31.225f * scale, 17.081f * scale, 18.7f * scale);
            path.rLineTo(0.128f * scale, -0.168f * scale);
            path.rCubicTo(28.624f * scale, -12.354f * scale, 23.94f * scale, -57.549f * scale, 64.023f * scale, -58.444f * scale);
            path.rCubicTo(2.046f * scale, 2.473f * scale, 4.003f * scale, 5.028f * scale, 5.111f * scale, 8.65f * scale);
            path.rCubicTo(3.58f * scale, -1.108f * scale, 3.153f * scale, 1.873f * scale, 6.048f * scale, 1.317f * scale);
            path.rCubicTo(9.075f * scale, -11.543f * scale, 29.99f * scale, -8.177f * scale, 32.759f * scale, 6.349f * scale);
            path.rCubicTo(25.726f * scale, 3.324f * scale, 13.501f * scale, -36.077f * scale, 39.954f * scale, -27.516f * scale);
            path.rCubicTo(4.939f * scale, -6.561f * scale, 9.372f * scale, -14.141f * scale, 13.204f * scale, -22.15f * scale);
            path.rLineTo(scale * 0, scale * 0);
            path.rLineTo(0, -0.426f * scale);
            path.rCubicTo(6.9f * scale, -14.312f * scale, 12.099f * scale, -30.456f * scale, 15.122f * scale, -45.281f * scale);
            path.rCubicTo(8.816f * scale, -25.513f * scale, 19.808f * scale, -55.458f * scale, 27.943f * scale, -71.56f * scale);
            path.rLineTo(0, scale * 0.129f);
            path.rCubicTo(1.79f * scale, -4.433f * scale, 4.558f * scale, -7.879f * scale, 7.285f * scale, -11.288f * scale);
            path.rCubicTo(0.849f * scale, -0.853f * scale, 1.661f * scale, -1.108f * scale, 2.514f * scale, -1.108f * scale);
            path.rLineTo(-1.664f * scale, -0.172f * scale);
            path.rCubicTo(scale * 0.255f, -0.384f * scale, 0.385f * scale, -0.681f * scale, 0.811f * scale, -0.937f * scale);
            path.rCubicTo(0.298f * scale, scale * 0.255f, 0.682f * scale, 0.682f * scale, 0.853f * scale, 1.108f * scale);
            path.rCubicTo(scale * 0, 0.125f * scale, scale * 0, 0.125f * scale, scale * 0.255f, 0.125f * scale);
            path.rLineTo(2.467f * scale, 50.647f * scale);
            path.rLineTo(0, scale * 0.129f);
            path.rCubicTo(scale * -0.255f, scale * 0, scale * -0.255f, 0.168f * scale, -0.422f * scale, scale * 0.297f);
            path.rCubicTo(-0.385f * scale, 0.126f * scale, -0.385f * scale, 0.126f * scale, -0.682f * scale, scale * 0.297f);
            path.rCubicTo(scale * -0.255f, scale * 0.129f, scale * -0.255f, scale * 0.255f, -0.557f * scale, scale * 0.255f);
            path.rCubicTo(scale * -0.255f, scale * 0, -0.384f * scale, scale * 0.129f, -0.552f * scale, scale * 0.297f);
            path.rCubicTo(-0.13f * scale, scale * 0.255f, scale * -0.255f, scale * 0.255f, scale * -0.255f, scale * 0.255f);
            path.rCubicTo(scale * -0.255f, 0.342f * scale, -0.426f * scale, 0.426f * scale, -0.555f * scale, 0.556f * scale);
            path.rCubicTo(scale * -0.255f, scale * 0, scale * -0.255f, scale * 0, -0.553f * scale, 0.34f * scale);
            path.rCubicTo(scale * 0, scale * 0, scale * -0.255f, scale * 0.129f, -0.426f * scale, 0.212f * scale);
            path.rLineTo(-0.126f * scale, 0.641f * scale);
            path.rLineTo(scale * -0.255f, 0.254f * scale);
            path.rCubicTo(scale * 0, scale * 0, -0.13f * scale, scale * 0.297f, -0.301f * scale, 0.427f * scale);
            path.rLineTo(0, scale * 0.297f);
            path.rCubicTo(scale * -0.255f, 0.682f * scale, -0.553f * scale, 1.193f * scale, -0.553f * scale, 2.046f * scale);
            path.rLineTo(scale * 0, scale * 0);
            path.rCubicTo(scale * 0, scale * 0.297f, scale * 0, 0.553f * scale, scale * -0.255f, 0.849f * scale);
            path.rLineTo(0, 0.172f * scale);
            path.rCubicTo(scale * 0, 0.214f * scale, scale * 0.255f, 0.343f * scale, scale * 0.255f, 0.681f * scale);
            path.rLineTo(0, scale * 0.255f);
            path.rLineTo(0, 0.724f * scale);
            path.rLineTo(0, scale * 0.129f);
            path.rCubicTo(scale * 0, scale * 0, 0.13f * scale, scale * 0.297f, 0.13f * scale, 0.724f * scale);
            path.rLineTo(0.126f * scale, 0);
            path.rCubicTo(scale * 0, scale * 0.255f, scale * 0, 0.681f * scale, 0.084f * scale, 0.979f * scale);
            path.rLineTo(scale * 0, scale * 0);
            path.rLineTo(0.13f * scale, 0);
            path.rCubicTo(scale * 0, 0.214f * scale, 0.296f * scale, 0.681f * scale, 0.296f * scale, 1.025f * scale);
            path.rLineTo(scale * 0, scale * 0);
            path.rCubicTo(scale * 0.255f, 0.468f * scale, 0.385f * scale, 0.724f * scale, 0.557f * scale, 1.108f * scale);
            path.rLineTo(scale * 0, scale * 0);
            path.rCubicTo(scale * 0.255f, scale * 0.297f, 0.594f * scale, 0.552f * scale, 0.937f * scale, 0.849f * scale);
            path.rLineTo(scale * 0, scale * 0);
            path.rCubicTo(1.234f * scale, 1.618f * scale, 2.893f * scale, 3.279f * scale, 4.814f * scale, 4.432f * scale);
            path.rCubicTo(scale * 0, scale * 0, 0.126f * scale, scale * 0.255f, 0.298f * scale, scale * 0.255f);
            path.rCubicTo(scale * 0.255f, scale * 0.297f, 0.552f * scale, scale * 0.297f, 0.807f * scale, 0.553f * scale);
            path.rLineTo(0.426f * scale, 0);
            path.rCubicTo(0.13f * scale, scale * 0.297f, 0.427f * scale, scale * 0.297f, 0.682f * scale, 0.552f * scale);
            path.rLineTo(0.555f * scale, 0);
            path.rCubicTo(scale * 0.255f, 0.302f * scale, scale * 0.255f, 0.427f * scale, 0.552f * scale, 0.598f * scale);
            path.rLineTo(0.811f * scale, 0);
            path.rCubicTo(18.185f * scale, 12.949f * scale, 9.624f * scale, -17.21f * scale, 8.135f * scale, -32.074f * scale);
            path.rCubicTo(-0.426f * scale, -1.961f * scale, -0.426f * scale, -3.706f * scale, -0.681f * scale, -5.668f * scale);
            path.rCubicTo(0.811f * scale, -6.047f * scale, 0.811f * scale, -7.41f * scale, 0.811f * scale, -8.519f * scale);
            path.rCubicTo(scale * 0, -0.552f * scale, 0.381f * scale, -0.979f * scale, 0.381f * scale, -1.405f * scale);
            path.rCubicTo(0.598f * scale, -2.046f * scale, 6.775f * scale, -7.541f * scale, 10.309f * scale, -15.675f * scale);
            path.rCubicTo(9.795f * scale, 19.422f * scale, 36.93f * scale, 73.901f * scale, 40.167f * scale, 86.385f * scale);
            path.rCubicTo(0.853f * scale, 6.642f * scale, 3.195f * scale, 14.948f * scale, 7.712f * scale, 13.759f * scale);
            path.rCubicTo(-1.618f * scale, 13.63f * scale, 8.009f * scale, 37.737f * scale, 21.213f * scale, 45.194f * scale);
            path.rCubicTo(3.836f * scale, 0.126f * scale, 4.132f * scale, -3.324f * scale, 8.649f * scale, -2.471f * scale);
            path.rCubicTo(11.711f * scale, 7.666f * scale, 7.583f * scale, 31.606f * scale, 29.9f * scale, 28.879f * scale);
            path.rCubicTo(7.156f * scale, -21.339f * scale, 23.086f * scale, -8.009f * scale, 37.867f * scale, -3.878f * scale);
            path.rCubicTo(9.758f * scale, -25.001f * scale, 36.72f * scale, -0.214f * scale, 48.857f * scale, 20.15f * scale);
            path.rCubicTo(10.736f * scale, 18.658f * scale, 20.363f * scale, 40.978f * scale, 41.279f * scale, 26.281f * scale);
            path.rCubicTo(4.555f * scale, -29.305f * scale, -13.717f * scale, -32.074f * scale, -28.883f * scale, -42.555f * scale);
            path.rCubicTo(-19.297f * scale, -13.459f * scale, -43.789f * scale, -42.129f * scale, -33.905f * scale, -67.854f * scale);
            path.rCubicTo(4.174f * scale, 0.427f * scale, 4.429f * scale, -3.195f * scale, 8.816f * scale, -2.384f * scale);
            path.rCubicTo(8.82f * scale, -15.935f * scale, -5.069f * scale, -26.667f * scale, -3.576f * scale, -43.747f * scale);
            path.rCubicTo(29.69f * scale, -6.901f * scale, -7.712f * scale, -34.119f * scale, 7.453f * scale, -46.515f * scale);
            path.rCubicTo(2.853f * scale, -23.513f * scale, -25.517f * scale, -26.027f * scale, -27.816f * scale, -48.729f * scale);
            path.rCubicTo(41.02f * scale, 2.343f * scale, 36.123f * scale, -33.438f * scale, 51.756f * scale, -56.439f * scale);
            path.rCubicTo(-7.411f * scale, -14.613f * scale, 7.495f * scale, -23.94f * scale, scale * 0, -38.678f * scale);
            path.rCubicTo(2.129f * scale, -3.154f * scale, 2.471f * scale, -8.391f * scale, 6.09f * scale, -10.18f * scale);
            path.rLineTo(0, -16.101f * scale);
            path.rCubicTo(10.351f * scale, -18.444f * scale, 14.145f * scale, -43.618f * scale, 14.868f * scale, -71.266f * scale);
            path.rCubicTo(-8.82f * scale, -13.501f * scale, -36.039f * scale, -14.65f * scale, -52.308f * scale, -11.585f * scale);
            path.rCubicTo(-33.057f * scale, 6.733f * scale, -76.674f * scale, 40.338f * scale, -100.359f * scale, 62.747f * scale);
            path.rCubicTo(-27.302f * scale, 25.813f * scale, -47.151f * scale, 57.163f * scale, -63.935f * scale, 86.084f * scale);
            path.rCubicTo(-4.517f * scale, 3.279f * scale, -7.285f * scale, 8.775f * scale, -7.285f * scale, 14.868f * scale);
            path.rCubicTo(scale * 0, 0.808f * scale, scale * 0.129f, 1.36f * scale, scale * 0.129f, 2.171f * scale);
            path.rCubicTo(-2.598f * scale, 6.475f * scale, -4.132f * scale, 15.124f * scale, -10.18f * scale, 13.204f * scale);
            path.rCubicTo(12.819f * scale, -6.303f * scale, -3.324f * scale, -14.141f * scale, -4.943f * scale, -21.297f * scale);
            path.rCubicTo(-8.135f * scale, 2.046f * scale, -14.993f * scale, 5.069f * scale, -20.105f * scale, 10.051f * scale);
            path.rCubicTo(-0.807f * scale, 4.517f * scale, 2.769f * scale, 4.943f * scale, 2.473f * scale, 8.775f * scale);
            path.rLineTo(-5.07f * scale, 0);
            path.rCubicTo(-26.579f * scale, -69.388f * scale, -91.284f * scale, -143.8f * scale, -166.381f * scale, -167.785f * scale);
            // This absolute cubicTo places its control points and end point in viewport
            // coordinates rather than as offsets. The relative segments after it continue from the
            // point 9.214, 60.34 times scale, whatever the earlier segments accumulated.
            path.cubicTo(46.784f * scale, 27.2f * scale, -6.331f * scale, 23.155f * scale, 9.214f * scale, 60.34f * scale);
            path.rCubicTo(-0.167f * scale, 0.849f * scale, -0.167f * scale, 1.406f * scale, -0.167f * scale, 1.958f * scale);
            path.rCubicTo(scale * 0, 1.92f * scale, 0.552f * scale, 3.836f * scale, 1.786f * scale, 5.199f * scale);
            path.rCubicTo(2.769f * scale, 17.888f * scale, 10.054f * scale, 30.836f * scale, 16.102f * scale, 45.278f * scale);
            path.rCubicTo(-1.235f * scale, 10.861f * scale, 2.087f * scale, 16.954f * scale, 6.348f * scale, 22.576f * scale);
            path.rCubicTo(0.807f * scale, 7.582f * scale, -2.087f * scale, 11.158f * scale, -2.514f * scale, 17.465f * scale);
            path.rCubicTo(7.708f * scale, 6.6f * scale, 4.982f * scale, 16.525f * scale, 4.982f * scale, 30.071f * scale);
            path.rCubicTo(15.164f * scale, 18.105f * scale, 15.675f * scale, 51.115f * scale, 46.39f * scale, 53.754f * scale);
            path.rCubicTo(-1.92f * scale, 6.178f * scale, -4.814f * scale, 11.289f * scale, -9.243f * scale, 14.868f * scale);
            path.rCubicTo(-5.198f * scale, 1.79f * scale, -8.946f * scale, 5.622f * scale, -10.694f * scale, 10.31f * scale);
            path.rLineTo(-0.297f * scale, 0);
            path.rCubicTo(-2.597f * scale, 4.684f * scale, -2.597f * scale, 8.134f * scale, -3.534f * scale, 12.392f * scale);
            path.rCubicTo(2.212f * scale, 1.918f * scale, 3.534f * scale, 4.814f * scale, 4.939f * scale, 7.41f * scale);
            path.rCubicTo(-0.937f * scale, 16.784f * scale, -14.186f * scale, 17.507f * scale, -11.288f * scale, 30.159f * scale);
            path.rCubicTo(1.535f * scale, 6.473f * scale, 11.033f * scale, 6.988f * scale, 12.694f * scale, 13.889f * scale);
            path.rCubicTo(2.17f * scale, 11.033f * scale, -10.223f * scale, 19.677f * scale, -6.349f * scale, 34.969f * scale);
            path.rCubicTo(3.834f * scale, 6.603f * scale, 13.889f * scale, 6.859f * scale, 16.231f * scale, 15.039f * scale);
            path.rCubicTo(-3.622f * scale, 27.39f * scale, -16.147f * scale, 44.725f * scale, -31.396f * scale, 57.632f * scale);
            path.lineTo(43.204f * scale, 433.314f * scale);
            path.lineTo(43.204f * scale, 433.314f * scale);
            path.close();
            path.moveTo(43.204f * scale, 433.314f * scale);
            // Starts a second, small closed contour. Each later moveTo begins a new contour, so
            // each later shape is filled separately from the main outline under the fill rule set
            // at the end.
            path.moveTo(321.357f * scale, 373.549f * scale);
            // Builds this tiny contour from two relative curves whose horizontal offsets sum to
            // about -0.427 units and vertical offsets to zero. The curve ends near the start, and
            // lineTo then closes the small gap.
            path.rCubicTo(scale * 0, 0.469f * scale, scale * 0, 0.639f * scale, -0.301f * scale, 0.983f * scale);
            path.rCubicTo(scale * 0, -0.385f * scale, -0.126f * scale, -0.556f * scale, -0.126f * scale, -0.983f * scale);
            path.lineTo(321.357f * scale, 373.549f * scale);
            path.lineTo(321.357f * scale, 373.549f * scale);
            path.close();
            path.moveTo(321.357f * scale, 373.549f * scale);
            // Third contour. Its closing cubicTo is absolute and ends exactly on the contour's
            // start point 315.138, 363.114, so the relative curves before it only shape the path
            // and do not need to return there themselves.
            path.moveTo(315.138f * scale, 363.114f * scale);
            path.rCubicTo(scale * 0.297f, 0.598f * scale, 0.552f * scale, 0.853f * scale, 0.849f * scale, 1.492f * scale);
            path.rCubicTo(-1.66f * scale, -1.492f * scale, -1.957f * scale, -2.601f * scale, -2.342f * scale, -3.964f * scale);
            path.cubicTo(314.029f * scale, 361.626f * scale, 314.582f * scale, 362.307f * scale, 315.138f * scale, 363.114f * scale);
            path.lineTo(315.138f * scale, 363.114f * scale);
            path.close();
            path.moveTo(315.138f * scale, 363.114f * scale);
            // Fourth contour, under half a unit wide: a curve out and a short vertical step back,
            // then a line to the start.
            path.moveTo(158.807f * scale, 386.543f * scale);
            path.rCubicTo(scale * 0, scale * 0, scale * -0.255f, scale * 0.255f, -0.38f * scale, scale * 0.255f);
            path.rLineTo(0, scale * -0.255f);
            path.lineTo(158.807f * scale, 386.543f * scale);
            path.lineTo(158.807f * scale, 386.543f * scale);
            path.close();
            // Translation is applied last, after all points are built around the origin, so the
            // scale only has to be multiplied into coordinates once. Example: bounds starting at
            // 10, 20 move every point right by 10 and down by 20.
            path.offset(bounds.left, bounds.top);
            // With even-odd filling, a point is filled only when a ray from it crosses an odd
            // number of edges. Any small contour lying inside the main outline is therefore cut
            // out as a hole instead of being painted over. Path.reset() does not change the fill
            // type, but it is set again on every rebuild.
            path.setFillType(Path.FillType.EVEN_ODD);
        }
    }
}
