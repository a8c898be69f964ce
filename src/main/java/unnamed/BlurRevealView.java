/*
 * Composes animated frames in a square buffer: the blurred image as background, a mask bitmap that
 * swings back and forth by a small angle, up to 30 particles, and an optional overlay on top. The
 * mask is either supplied or built once from the photo, the source shape and the frame. onDraw
 * keeps redrawing. After start(..., true) it passes 200 frames to the AnimationCallback that the
 * Context must implement, then calls onCaptureFinished.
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

import java.util.ArrayList;

public class BlurRevealView extends View {
    private final Context context;
    private Bitmap blurBitmap;
    private Bitmap sourceBitmap;
    private Bitmap frameBitmap;
    private Bitmap mask;
    private Bitmap particleBitmap;
    private boolean running;
    private float progress;
    float angleStep = 1f;
    float angle = 10;
    private Bitmap overlay;
    private Bitmap buffer;
    private ArrayList<SwingingParticle> particles = new ArrayList<>();
    private Bitmap maskBuffer;
    private Bitmap scaledSource;

    public BlurRevealView(Context context, int size, Bitmap photo, Bitmap blurBitmap, Bitmap sourceBitmap, Bitmap frameBitmap, Bitmap particleBitmap, Bitmap mask) {
        super(context);
        this.context = context;
        this.blurBitmap = blurBitmap;
        this.sourceBitmap = sourceBitmap;
        this.frameBitmap = frameBitmap;
        // The photo is scaled to the source width and half the source height; buildMask draws it
        // starting at 1/2.5 of the mask height.
        this.scaledSource = Bitmap.createScaledBitmap(photo, sourceBitmap.getWidth(), sourceBitmap.getHeight() / 2, true);
        this.particleBitmap = particleBitmap;
        buffer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // maskBuffer must exist before buildMask runs on the next line, because that method draws
        // into it and returns it.
        maskBuffer = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (mask != null) this.mask = mask;
        else
            this.mask = buildMask();
    }

    private Bitmap buildMask() {
        Canvas c = new Canvas(maskBuffer);
        Paint sourcePnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        sourcePnt.setAntiAlias(true);
        sourcePnt.setFilterBitmap(true);
        sourcePnt.setDither(true);

        // The photo's top edge sits at height / 2.5, so a 600-pixel-high mask puts it at y = 240.
        c.drawBitmap(scaledSource, 0, c.getHeight() / 2.5f, sourcePnt);

        // DST_IN keeps the photo only where sourceBitmap has alpha, scaled by that alpha, so the
        // photo takes the source shape before the frame is drawn over it.
        sourcePnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(sourceBitmap, 0, 0, sourcePnt);
        sourcePnt.setXfermode(null);

        c.drawBitmap(frameBitmap, 0, 0, sourcePnt);

        return maskBuffer;
    }

    @Override
    protected void onDraw(Canvas target) {
        super.onDraw(target);
        // One particle is added per frame until there are 101, sized to the view's canvas;
        // getBitmap moves and draws at most the first 30.
        if (particles.size() < 101)
            particles.add(new SwingingParticle(particleBitmap, target.getHeight(), target.getWidth()
                    , "0"
            ));
        // When not running, this is a preview that redraws forever. When running, each of 200
        // frames goes to onFrameCaptured. After that the frame is drawn once more with
        // onCaptureFinished, and this view does not invalidate itself again.
        if (!running) {
            target.drawBitmap(getBitmap(), 0, 0, null);
            invalidate();
        } else if (progress < 200) {
            Bitmap bmp = getBitmap();
            target.drawBitmap(bmp, 0, 0, null);
            ((AnimationCallback) context).onFrameCaptured(bmp);
            invalidate();
            progress++;
        } else {
            target.drawBitmap(getBitmap(), 0, 0, null);
            ((AnimationCallback) context).onCaptureFinished();
        }
    }

    /**
     * Returns the same buffer on every call, so a bitmap handed to onFrameCaptured is overwritten
     * by the next frame.
     */
    public Bitmap getBitmap() {
        Canvas cnv = new Canvas(buffer);
        cnv.drawBitmap(blurBitmap, 0, 0, null);

        // translate and draw mask
        cnv.save();

        // The angle starts at 10 with step 1, so on the first frame it passes the limit of
        // width/48 (10 for a 480 buffer). It then moves by -0.3 down to -10 and by +0.3 back up.
        angle = angle + angleStep;

        Matrix matrix = new Matrix();
        // The rotation is about the mask point (mask width / 2, buffer width / 48); integer
        // division truncates both offsets.
        matrix.postTranslate(-mask.getWidth() / 2, -cnv.getWidth() / 48);
        matrix.postRotate(angle);
        matrix.postTranslate((cnv.getWidth() - mask.getWidth()) / 2, -cnv.getWidth() / 48);
        cnv.drawBitmap(mask, matrix, null);

        cnv.restore();

        if (angle > cnv.getWidth() / 48)
            angleStep = -0.3f;
        else if (angle <= -cnv.getWidth() / 48)
            angleStep = 0.3f;

        int n = Math.min(30, particles.size());
        for (int i = 0; i < n; i++) {
            SwingingParticle d = particles.get(i);
            d.move("0");
            d.draw(cnv);
        }

        // The overlay is drawn last so it sits above the mask and the particles.
        if (overlay != null)
            cnv.drawBitmap(overlay, 0, 0, null);

        return buffer;
    }

    /**
     * Resets progress so each start captures a full 200 frames; the angle and the particles carry
     * on from where they were.
     */
    public void start(Bitmap overlay, boolean running) {
        this.overlay = overlay;
        this.running = running;
        progress = 0;
    }

    /**
     * The new background is used from the next frame on.
     */
    public void setblurbitmap(Bitmap blurbitmap) {
        this.blurBitmap = blurbitmap;
        invalidate();
    }
}
