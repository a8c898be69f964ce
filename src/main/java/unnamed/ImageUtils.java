/*
 * Holds shared static values and two bitmap helpers: one draws a ring with an image centred in it
 * for an ImageView, and one shrinks a bitmap and blurs it with a stack blur. The static
 * initializer fills buttonColors with eleven color resource ids and sets appContext and
 * selectedEffect; all three fields are public and writable by any caller. blurBitmap runs a
 * horizontal pass into separate red, green and blue arrays, then a vertical pass back into the
 * pixel array. Each pass keeps a running triangle-weighted sum, so the work per pixel does not
 * grow with the radius.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.widget.ImageView;

import com.fenvetix.pipvideomaker.R;

public class ImageUtils {
    /**
     * Holds color resource ids, not resolved color values; index 0 holds buttoncolor1.
     */
    public static int[] buttonColors;
    public static Context appContext;
    public static int selectedEffect;

    static {
        appContext = null;
        int[] colors = new int[11];
        colors[0] = R.color.buttoncolor1;
        colors[1] = R.color.buttoncolor2;
        colors[2] = R.color.buttoncolor3;
        colors[3] = R.color.buttoncolor4;
        colors[4] = R.color.buttoncolor5;
        colors[5] = R.color.buttoncolor6;
        colors[6] = R.color.buttoncolor7;
        colors[7] = R.color.buttoncolor8;
        colors[8] = R.color.buttoncolor9;
        colors[9] = R.color.buttoncolor10;
        colors[10] = R.color.buttoncolor11;
        buttonColors = colors;
        selectedEffect = 0;
    }

    // Draws a white shadowed ring with the bitmap centred inside it and shows it in the view
    public static void setCircularImage(ImageView imageView, Bitmap bitmap, int colorResId, int screenWidth) {
        // The canvas is screenWidth / 6 square, e.g. 720 gives 120 by 120.
        Bitmap blankBitmap = Bitmap.createBitmap(screenWidth / 6, screenWidth / 6, Bitmap.Config.ARGB_8888);
        Bitmap ringBitmap = blankBitmap.copy(blankBitmap.getConfig(), true);
        Canvas canvas = new Canvas(ringBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);

        // Integer division happens before the cast, so 720 / 160 gives 4, not 4.5.
        float shadowRadius = (float)(screenWidth / 160);

        paint.setShadowLayer(shadowRadius, 0.0f, 2.0f, -1577058304);
        paint.setAntiAlias(true);
        // The circle is centred on the canvas with radius screenWidth / 13.5, e.g. centre 60 and
        // radius 53.3 for 720, which leaves room for the stroke and shadow inside the 120 edge.
        canvas.drawCircle(screenWidth/12, (float)(screenWidth / 12), (float)(screenWidth / 13.5), paint);
        // The offsets use integer division, so a bitmap larger than the canvas gets negative
        // offsets and is clipped on every side, e.g. 200 wide on 120 starts at -40.
        canvas.drawBitmap(bitmap, (float)((canvas.getWidth() - bitmap.getWidth()) / 2), (float)((canvas.getHeight() - bitmap.getHeight()) / 2), null);
        imageView.setImageBitmap(ringBitmap);
        imageView.invalidate();
    }

    // Scales the bitmap and applies a stack blur with the given radius to the copy
    public static Bitmap blurBitmap(Bitmap bitmap, float scale, int blurRadius) {
        // Scaling comes first with filtering off, so the blur works on, and returns, the smaller
        // image: scale 0.5 turns 400 by 300 into 200 by 150.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
        Bitmap blurredBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        // A radius below 1 returns null, after the scaled copies have already been made.
        if (blurRadius < 1) {
            return null;
        }
        int width = blurredBitmap.getWidth();
        int height = blurredBitmap.getHeight();
        int size = width * height;
        // stays empty when the pixel buffer cannot be allocated
        int[] pixels = new int[0];
        try {
            pixels = new int[size];

            Log.e("pix", width + " " + height + " " + pixels.length);
            blurredBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
        int widthMax = width - 1;
        int heightMax = height - 1;
        // div is the window width in pixels; radius 2 gives 5.
        int div = blurRadius + blurRadius + 1;
        int[] reds = new int[size];
        int[] greens = new int[size];
        int[] blues = new int[size];
        // vmin caches the positions of entering pixels and is sized for the longer side so that
        // both passes can share it.
        int[] vmin = new int[Math.max(width, height)];
        // halfDiv squared equals the sum of the triangle weights r1 - |i|, e.g. radius 2 gives
        // weights 1, 2, 3, 2, 1, which sum to 9 = 3 * 3.
        int halfDiv = div + 1 >> 1;
        int divSum = halfDiv * halfDiv;
        // dv divides a weighted channel sum by that total through a lookup; its 256 * divSum
        // entries cover the largest possible sum 255 * divSum, e.g. 2295 fits within 2304 for
        // radius 2.
        int[] dv = new int[divSum * 256];
        for (int i = 0; i < divSum * 256; i++) {
            dv[i] = i / divSum;
        }
        // Circular buffer of the div pixels in the current window, each stored as red, green and
        // blue.
        int[][] stack = new int[div][3];
        int r1 = blurRadius + 1;
        // yi walks the output index pixel by pixel across the rows; yw holds the start of the
        // current row for reading entering pixels.
        int yi = 0;
        int yw = 0;

        // horizontal pass
        for (int y = 0; y < height; y++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            for (int i = -blurRadius; i <= blurRadius; i++) {
                // Indexes are clamped to the row, so positions left of the edge repeat the first
                // pixel and a radius wider than the row repeats the last.
                int rgb = pixels[Math.min(widthMax, Math.max(i, 0)) + yi];
                int[] sir = stack[i + blurRadius];
                sir[0] = (16711680 & rgb) >> 16;
                sir[1] = (65280 & rgb) >> 8;
                sir[2] = rgb & 255;
                int weight = r1 - Math.abs(i);
                rSum += sir[0] * weight;
                gSum += sir[1] * weight;
                bSum += weight * sir[2];
                // rOutSum holds the left half of the window including the centre, and rInSum the
                // right half; this split lets the weighted sum slide by one pixel with additions
                // only.
                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }
            }
            int stackPointer = blurRadius;
            for (int x = 0; x < width; x++) {
                reds[yi] = dv[rSum];
                greens[yi] = dv[gSum];
                blues[yi] = dv[bSum];
                // Sliding right lowers every left-side weight by one, which one subtraction of the
                // out-sum achieves; the oldest stack entry then leaves the out-sum.
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                // This slot holds the leftmost pixel of the window and is reused for the pixel
                // entering on the right.
                int[] sir = stack[(stackPointer - blurRadius + div) % div];
                rOutSum -= sir[0];
                gOutSum -= sir[1];
                bOutSum -= sir[2];
                if (y == 0) {
                    // The entering column depends only on x, so it is computed on the first row
                    // and reused; near the right edge it clamps to widthMax, e.g. width 10 and
                    // radius 2 give 3, 4, ... 9, 9, 9.
                    vmin[x] = Math.min(x + blurRadius + 1, widthMax);
                }
                int rgb = pixels[vmin[x] + yw];
                sir[0] = (16711680 & rgb) >> 16;
                sir[1] = (65280 & rgb) >> 8;
                sir[2] = rgb & 255;
                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];
                // Adding the in-sum raises every right-side weight by one, including the new pixel
                // at weight 1.
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                // The centre advances, and its pixel moves from the in-sum to the out-sum, which
                // keeps the split right for the next step.
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                rOutSum += sir[0];
                gOutSum += sir[1];
                bOutSum += sir[2];
                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];
                yi++;
            }
            yw += width;
        }

        // vertical pass
        for (int x = 0; x < width; x++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            // yp starts radius rows above the top, and Math.max clamps those rows to row 0.
            int yp = -blurRadius * width;
            for (int i = -blurRadius; i <= blurRadius; i++) {
                int index = Math.max(0, yp) + x;
                int[] sir = stack[i + blurRadius];
                sir[0] = reds[index];
                sir[1] = greens[index];
                sir[2] = blues[index];
                int weight = r1 - Math.abs(i);
                rSum += reds[index] * weight;
                gSum += greens[index] * weight;
                bSum += blues[index] * weight;
                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }
                // yp stops advancing once i reaches heightMax, so short images reuse the last row:
                // height 2 with radius 3 reads rows 0, 0, 0, 0, 1, 1, 1.
                if (i < heightMax) {
                    yp += width;
                }
            }
            int index = x;
            int stackPointer = blurRadius;
            for (int y = 0; y < height; y++) {
                // Writes the blurred channels back over the source pixel, keeping only its alpha.
                pixels[index] = -16777216 & pixels[index] | dv[rSum] << 16 | dv[gSum] << 8 | dv[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                int[] sir = stack[(stackPointer - blurRadius + div) % div];
                rOutSum -= sir[0];
                gOutSum -= sir[1];
                bOutSum -= sir[2];
                if (x == 0) {
                    // Row offset of the entering pixel, cached on the first column like vmin in
                    // the horizontal pass and clamped to the last row.
                    vmin[y] = Math.min(y + r1, heightMax) * width;
                }
                int p = vmin[y] + x;
                sir[0] = reds[p];
                sir[1] = greens[p];
                sir[2] = blues[p];
                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                rOutSum += sir[0];
                gOutSum += sir[1];
                bOutSum += sir[2];
                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];
                index += width;
            }
        }
        // Only the mutable copy receives the pixels; the input bitmap and the first scaled bitmap
        // are left unchanged.
        blurredBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurredBitmap;
    }
}
