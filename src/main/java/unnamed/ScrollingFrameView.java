package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

/**
 * Draws two copies of the masked frame scrolling down over the background. rightY is the vertical
 * position of the right-hand copy, and leftY is that of the left-hand one.
 */
public class ScrollingFrameView extends View {

    private final Bitmap scaledBackground;
    private final Bitmap frameBitmap;
    private final Bitmap maskBitmap;
    private Bitmap background;
    private final Context context;
    private final Bitmap shape;
    private Bitmap overlay;
    private final Bitmap buffer;

    private int rightY, leftY;
    private boolean finished;

    public ScrollingFrameView(Context context, int defaultSize, Bitmap scaledImage, Bitmap sourceImage, Bitmap maskImage, Bitmap frameImage, Bitmap maskedBitmap) {
        super(context);
        this.context = context;

        this.maskBitmap = maskImage;
        this.frameBitmap = frameImage;

        // Both copies start above the top edge; a frame 200 high gives rightY -100 and leftY
        // -300.
        this.rightY = -frameBitmap.getHeight() / 2;
        this.leftY = -frameBitmap.getHeight() - (frameBitmap.getHeight() / 2);

        // Sized to the mask so the DST_IN pass in buildShape lines up pixel for pixel.
        this.scaledBackground = Bitmap.createScaledBitmap(scaledImage, maskImage.getWidth(), maskImage.getHeight(), true);
        this.background = sourceImage;

        // composeFrame draws into this same bitmap and returns it every time, so a frame handed to
        // onFrameCaptured is overwritten by the next one.
        this.buffer = Bitmap.createBitmap(defaultSize, defaultSize, Bitmap.Config.ARGB_8888);

        if (maskedBitmap != null) {
            this.shape = maskedBitmap;
        } else {
            this.shape = buildShape();
        }
    }

    /**
     * Keeps the scaled image only where the mask is opaque, then draws the frame on top. The
     * xfermode is cleared first so the frame itself is not masked.
     */
    private Bitmap buildShape() {
        Bitmap resultBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        tempPaint.setAntiAlias(true);
        tempPaint.setFilterBitmap(true);
        tempPaint.setDither(true);

        resultCanvas.drawBitmap(scaledBackground, 0, 0, tempPaint);
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        resultCanvas.drawBitmap(maskBitmap, 0, 0, tempPaint);

        tempPaint.setXfermode(null);
        resultCanvas.drawBitmap(frameBitmap, 0, 0, tempPaint);

        return resultBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Looping mode restarts once the left copy passes the bottom. Finished mode reports every
        // frame until then, then reports completion and stops invalidating. The context must
        // implement AnimationCallback.
        if (!finished) {
            if (leftY > canvas.getHeight()) {
                rightY = -frameBitmap.getHeight() / 2;
                leftY = -frameBitmap.getHeight() - (frameBitmap.getHeight() / 2);
            }
            canvas.drawBitmap(composeFrame(), 0, 0, null);
            invalidate();
        } else {
            if (leftY < canvas.getHeight()) {
                Bitmap combinedFrame = composeFrame();
                canvas.drawBitmap(combinedFrame, 0, 0, null);
                ((AnimationCallback) context).onFrameCaptured(combinedFrame);
                invalidate();
            } else {
                canvas.drawBitmap(composeFrame(), 0, 0, null);
                ((AnimationCallback) context).onCaptureFinished();
            }
        }
    }

    public Bitmap composeFrame() {
        Canvas canvas = new Canvas(buffer);

        canvas.drawBitmap(background, 0, 0, null);

        canvas.drawBitmap(shape, canvas.getWidth() / 2, rightY, null);
        canvas.drawBitmap(shape, 0, leftY, null);

        {
            if (overlay != null)
                canvas.drawBitmap(overlay, 0, 0, null);
        }
        // Offsets advance on every call. A 1080-wide canvas adds about 15.8 to leftY before
        // truncation toward zero, and 13 to rightY (1080 / 80 in integer division).
        leftY = (int) (leftY + canvas.getWidth() / 68.5f);
        rightY = rightY + (canvas.getWidth() / 80);

        return buffer;
    }

    /**
     * Any overlay change restarts the scroll from above the top.
     */
    public void setOverlay(Bitmap overlay, boolean finished) {
        this.overlay = overlay;
        this.finished = finished;
        this.rightY = -frameBitmap.getHeight() / 2;
        this.leftY = -frameBitmap.getHeight() - (frameBitmap.getHeight() / 2);
    }

    public void setblurbitmap(Bitmap blurbitmap) {
        this.background = blurbitmap;
        invalidate();
    }
}
