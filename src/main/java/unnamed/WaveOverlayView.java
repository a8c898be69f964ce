/*
 * Composes a floating picture over a background, with two translucent sine-shaped water bands in
 * front, into a size-by-size output bitmap reused every frame. The picture is built once in the
 * constructor, the masked image under the foreground, unless a ready one is passed. renderWaves
 * draws both bands into a fresh bitmap, shifting their phase on each call and leaving the last
 * top-wave height in offsetY, which getfinalimage uses to lift the picture so it bobs with the
 * water. setOverlay chooses between the endless preview and a counted capture, and setblurbitmap
 * swaps the background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

import com.fenvetix.pipvideomaker.R;

public class WaveOverlayView extends View {

    private final Bitmap centerImage;
    private Bitmap background;
    private final Bitmap scaledImage;
    private Bitmap overlay;
    private Bitmap foreground;
    private Bitmap mask;
    private final Bitmap output;

    private int counter;
    private float offsetY, phase;
    private final int size;
    private boolean ended;

    private Path topWave = new Path();
    private Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bottomPaint;
    private final Context context;
    private Path bottomWave = new Path();
    private DrawFilter waveFilter;

    public WaveOverlayView(Context context, Bitmap centerImage, Bitmap background, int size, Bitmap mask, Bitmap foreground, Bitmap maskedBitmap) {
        super(context);

        this.context = context;
        this.size = size;
        this.background = background;

        topPaint.setAntiAlias(true);
        topPaint.setStyle(Paint.Style.FILL);
        // Both gradient stops are the same color, so each paint fills with one flat color and
        // MIRROR tiling changes nothing.
        topPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), getResources().getColor(R.color.watercolor3), getResources().getColor(R.color.watercolor3), Shader.TileMode.MIRROR));

        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setAntiAlias(true);
        bottomPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), getResources().getColor(R.color.watercolor2), getResources().getColor(R.color.watercolor2), Shader.TileMode.MIRROR));

        // The lower band is drawn at alpha 90 of 255 over the upper one.
        bottomPaint.setAlpha(90);

        // This filter clears no flags and adds anti-aliasing and bitmap filtering to every draw
        // through renderWaves' canvas.
        waveFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        this.scaledImage = Bitmap.createScaledBitmap(centerImage, mask.getWidth(), mask.getHeight(), true);
        this.mask = mask;
        this.foreground = foreground;
        // A ready masked bitmap skips composeBase; otherwise the image is cut to the mask with
        // DST_IN and the foreground frame is drawn over it.
        if (maskedBitmap != null) {
            this.centerImage = maskedBitmap;
        } else {
            this.centerImage = composeBase();
        }
        this.output = Bitmap.createBitmap(this.size, this.size, Bitmap.Config.ARGB_8888);
    }

    private Bitmap composeBase() {
        Bitmap result = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        tempPaint.setAntiAlias(true);
        tempPaint.setFilterBitmap(true);
        tempPaint.setDither(true);

        resultCanvas.drawBitmap(scaledImage, 0, 0, tempPaint);
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        resultCanvas.drawBitmap(mask, 0, 0, tempPaint);
        tempPaint.setXfermode(null);
        resultCanvas.drawBitmap(foreground, 0, 0, tempPaint);

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When not ended, this loops forever. When ended, it records 150 frames, then reports
        // completion and stops invalidating; setOverlay starts the count again. The context must
        // implement AnimationCallback.
        if (!ended) {
            canvas.drawBitmap(getfinalimage(), 0, 0, null);
            invalidate();
        } else {
            if (counter < 150) {
                Bitmap frame = getfinalimage();
                canvas.drawBitmap(frame, 0, 0, null);
                ((AnimationCallback) context).onFrameCaptured(frame);
                invalidate();
                counter++;
            } else {
                canvas.drawBitmap(getfinalimage(), 0, 0, null);
                ((AnimationCallback) context).onCaptureFinished();
            }
        }
    }

    private Bitmap getfinalimage() {
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(background, 0, 0, null);
        // offsetY is the last wave sample, set by renderWaves on the next line, so the image
        // follows the previous frame's wave height.
        canvas.drawBitmap(centerImage, (canvas.getWidth() - centerImage.getWidth()) / 2, canvas.getWidth() / 4.2f - offsetY, null);
        // The water strip sits about 70% of the way down (height / 1.43).
        canvas.drawBitmap(renderWaves(), 0, canvas.getHeight() / 1.43f, null);

        if ((overlay != null)) {
            canvas.drawBitmap(overlay, 0, 0, null);
        }
        return output;
    }

    public Bitmap renderWaves() {

        // A new transparent bitmap is allocated on every call.
        Bitmap waveBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(waveBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.setDrawFilter(waveFilter);
        topWave.reset();
        bottomWave.reset();

        // Decreasing phase shifts both waves along x by 0.1 radian per frame.
        phase -= 0.1f;

        // One full wave period spans the view's width; each path starts and ends at the bottom
        // corners from getLeft, getBottom and getRight, so the fill closes below the curve.
        final double ANGLE_SHIFT = Math.PI * 2 / getWidth();

        topWave.moveTo(getLeft(), getBottom());
        bottomWave.moveTo(getLeft(), getBottom());

        // Samples are taken every 24th of the bitmap width; the integer step is 0 for a size below
        // 24, and the loop would then never end. The amplitude is size / 60, so at 1080 the top
        // curve spans 0 to 36 and the bottom curve -18 to 18.
        for (float x = 0; x <= getWidth(); x += canvas.getWidth() / 24) {

            float topY = (float) ((canvas.getWidth() / 60) * Math.cos(x * ANGLE_SHIFT + phase) + (canvas.getWidth() / 60));
            float bottomY = (float) ((canvas.getWidth() / 60) * Math.sin(x * ANGLE_SHIFT + phase));
            topWave.lineTo(x, topY);
            bottomWave.lineTo(x, bottomY);
            offsetY = topY;
        }
        topWave.lineTo(getRight(), getBottom());
        bottomWave.lineTo(getRight(), getBottom());

        canvas.drawPath(topWave, topPaint);
        canvas.drawPath(bottomWave, bottomPaint);
        return waveBitmap;
    }

    /**
     * This does not invalidate, so the new mode applies from the next draw.
     */
    public void setOverlay(Bitmap overlay, boolean ended) {
        this.overlay = overlay;
        this.ended = ended;
        this.counter = 0;
    }

    public void setblurbitmap(Bitmap blurbitmap) {
        this.background = blurbitmap;
        invalidate();
    }
}
