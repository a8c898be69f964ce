/*
 * Animates a framed, masked picture that drops from above the top edge while rocking, then swings
 * wider in place, over a blurred background on a square output bitmap. The constructor builds the
 * pendulum picture once via composeBase unless a ready one is passed. onDraw calls getfinalimage
 * each frame, which advances posY and angle and sets finished at the first right-hand peak of the
 * wide swing. Without animateOnce that flag restarts the drop; with it, frames go to the context's
 * AnimationCallback until the flag is set, then completion is reported.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class SwingingView extends View {

    private final Bitmap pendulum;
    private Bitmap blurBitmap;
    private Bitmap scaledImage;
    private Bitmap maskImage;
    private Bitmap frameImage;
    private Bitmap overlay;

    private int frameCount, posY;
    private final Bitmap buffer, output;

    private boolean finished, animateOnce;

    float step = 0.1f;
    float angle = 0.0f;
    private Context context;

    public SwingingView(Context context, int outputsize, Bitmap scaledImage, Bitmap blurBitmap, Bitmap maskImage, Bitmap frameImage, Bitmap maskedBitmap) {
        super(context);
        this.context = context;
        this.blurBitmap = blurBitmap;
        // The image is scaled to half the mask height because composeBase draws it into the lower
        // half of the frame.
        this.scaledImage = Bitmap.createScaledBitmap(scaledImage, maskImage.getWidth(), maskImage.getHeight() / 2, true);
        this.maskImage = maskImage;
        this.frameImage = frameImage;
        this.posY = -frameImage.getHeight();
        this.buffer = Bitmap.createBitmap(frameImage.getWidth(), frameImage.getHeight(), Bitmap.Config.ARGB_8888);
        this.output = Bitmap.createBitmap(outputsize, outputsize, Bitmap.Config.ARGB_8888);
        if (maskedBitmap != null) {
            this.pendulum = maskedBitmap;
        } else {
            // composeBase returns buffer itself, so buffer serves only as the pendulum's storage
            // from here on.
            this.pendulum = composeBase();
        }
    }

    private Bitmap composeBase() {
        Canvas canvas = new Canvas(buffer);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(scaledImage, 0, canvas.getHeight() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskImage, 0, 0, paint);

        paint.setXfermode(null);
        canvas.drawBitmap(frameImage, 0, 0, paint);

        return buffer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animateOnce) {
            if (finished) {
                // In the looping preview, reaching the peak restarts the drop from above the top
                // edge; angle and step keep their values.
                frameCount = 0;
                finished = false;
                posY = -frameImage.getHeight();
            }
            canvas.drawBitmap(getfinalimage(), 0, 0, null);
            invalidate();
        } else {
            if (!finished) {
                Bitmap finalImage = getfinalimage();
                canvas.drawBitmap(finalImage, 0, 0, null);
                ((AnimationCallback) context).onFrameCaptured(finalImage);
                invalidate();
            } else {
                canvas.drawBitmap(getfinalimage(), 0, 0, null);
                ((AnimationCallback) context).onCaptureFinished();
            }
        }
    }

    private Bitmap getfinalimage() {

        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(blurBitmap, 0, 0, null);

        // The drop phase lasts until posY reaches a rest line; with a 1080 canvas and a 600-high
        // pendulum that is ((1080 - 300) / 2) - 270 = 120, reached in steps of 1080 / 160 = 6.
        if (posY < (((canvas.getHeight()) - pendulum.getHeight() / 2) / 2) - (canvas.getHeight() / 4)) {

            // While dropping, the angle rocks between about plus and minus 9 degrees on a 1080
            // canvas (integer 1080 / 120) in 0.2 steps.
            if (angle > canvas.getWidth() / 120) step = -0.2f;
            else if (angle <= -canvas.getWidth() / 120) step = 0.2f;

            angle += step;
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, pendulum.getWidth() / 2, pendulum.getHeight() / 2);
            matrix.postTranslate(canvas.getWidth() / 2 - pendulum.getWidth() / 2, posY);
            canvas.drawBitmap(pendulum, matrix, null);
            posY = posY + canvas.getWidth() / 160;
        } else {

            // At rest the bounds widen to plus and minus 22 degrees on a 1080 canvas (1080 / 48),
            // with 0.3 steps after the first bound is hit; the first pass beyond the right bound
            // sets finished.
            if (angle > canvas.getWidth() / 48) {
                step = -0.3f;
                frameCount++;
                if (frameCount == 1) {
                    finished = true;
                }
            } else if (angle <= -canvas.getWidth() / 48) step = 0.3f;

            angle += step;
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, pendulum.getWidth() / 2, pendulum.getHeight() / 2);
            matrix.postTranslate(canvas.getWidth() / 2 - pendulum.getWidth() / 2, posY);
            canvas.drawBitmap(pendulum, matrix, null);
        }

        if (overlay != null)
            canvas.drawBitmap(overlay, 0, 0, null);

        return output;
    }

    /**
     * This restarts the drop but does not invalidate, so the change shows from the next draw.
     */
    public void setOverlay(Bitmap overlay, boolean animateOnce) {
        this.overlay = overlay;
        this.animateOnce = animateOnce;
        this.frameCount = 0;
        this.finished = false;
        this.posY = -frameImage.getHeight();
    }

    public void setblurbitmap(Bitmap blurbitmap) {
        this.blurBitmap = blurbitmap;
        invalidate();
    }
}
