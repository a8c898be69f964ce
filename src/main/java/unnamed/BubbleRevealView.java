/*
 * Draws frames in which the photo shows through a layer of moving droplets, cut to the source
 * shape with the frame bitmap on top, set over the blurred image and an optional overlay.
 * renderBubbles builds that layer in a frame-sized buffer, and render places it bottom-aligned in
 * a photo-sized result. onDraw runs a preview loop, a 200-frame capture and a finish call, casting
 * the Context to AnimationCallback, so the Context must implement it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import java.util.ArrayList;

/**
 * Reveals the source image through moving droplets, placed over blurBitmap. Both buffers are
 * reused, so a bitmap given to onFrameCaptured changes on the next frame.
 */
public class BubbleRevealView extends View {
    private final Context context;
    private Bitmap blurBitmap;
    private boolean running;
    private float progress;
    private Bitmap overlay;
    private final Bitmap sourceBitmap;
    private ArrayList<SwingingParticle> droplets = new ArrayList<>();
    private final Bitmap frameBitmap;
    private final Bitmap scaledSource;
    private final Bitmap bubbleBitmap;
    private final Bitmap buffer;
    private final Bitmap resultBuffer;

    public BubbleRevealView(Context context, int size,Bitmap photo, Bitmap blurBitmap, Bitmap sourceBitmap,Bitmap frameBitmap,Bitmap scaledSource){
        super(context);
        this.context = context;
        this.blurBitmap=blurBitmap;
        this.sourceBitmap=sourceBitmap;
        this.frameBitmap=frameBitmap;
        if(scaledSource!=null) this.scaledSource=scaledSource;
        else this.scaledSource = Bitmap.createScaledBitmap(photo,sourceBitmap.getWidth(),sourceBitmap.getHeight(),true);
        // The droplet sprite is the frame bitmap scaled to a square of size / 4.8, so size 960
        // gives 200 by 200.
        this.bubbleBitmap=Bitmap.createScaledBitmap(frameBitmap, (int) (size/4.8),(int) (size/4.8),true);
        this.buffer=Bitmap.createBitmap(frameBitmap.getWidth(),frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Sized to photo; blurBitmap and overlay are drawn at its origin.
        this.resultBuffer=Bitmap.createBitmap(photo.getWidth(),photo.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas target) {
        super.onDraw(target);
        // One droplet is added per frame until there are 101; renderBubbles moves and draws at
        // most the first 30.
        if (droplets.size() < 101)
            droplets.add(new SwingingParticle(bubbleBitmap, target.getHeight(), target.getWidth(), "1"));
        if (!running) {
            target.drawBitmap(render(), 0, 0, null);
            invalidate();
        } else if (progress < 200) {
            Bitmap bmp = render();
            target.drawBitmap((bmp), 0, 0, null);
            ((AnimationCallback) context).onFrameCaptured(bmp);
            invalidate();
            progress++;
        } else {
            target.drawBitmap(render(), 0, 0, null);
            ((AnimationCallback) context).onCaptureFinished();
        }
    }

    /**
     * Builds the layer in buffer and returns that buffer itself, not a copy.
     */
    private Bitmap renderBubbles() {
        Canvas cnv = new Canvas(buffer);

        Paint sourcePnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        sourcePnt.setAntiAlias(true);
        sourcePnt.setFilterBitmap(true);
        sourcePnt.setDither(true);
        cnv.drawBitmap(scaledSource, 0, 0, sourcePnt);

        // Only the sourceBitmap draw below uses this DST_IN paint. That pass keeps everything
        // already in the buffer, droplets included, only where sourceBitmap has alpha.
        sourcePnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        int n = Math.min(30, droplets.size());
        for (int i = 0; i < n; i++) {
            SwingingParticle d = droplets.get(i);
            d.move("1");
            d.draw(cnv);
        }
        cnv.drawBitmap(sourceBitmap, 0, 0, sourcePnt);
        sourcePnt.setXfermode(null);
        // With the xfermode cleared, the frame is drawn normally over the cut layer.
        cnv.drawBitmap(frameBitmap, 0, 0, sourcePnt);

        return buffer;
    }


    public Bitmap render() {
        Bitmap bubbleLayer = renderBubbles();
        Canvas cnv = new Canvas(resultBuffer);
        // The background goes in first; each later draw lands over it.
        cnv.drawBitmap(blurBitmap, 0, 0, null);

        // Bottom-aligned, so a 720-high layer in a 1080-high result starts at y = 360, with x kept
        // at 0.
        cnv.drawBitmap((bubbleLayer), 0, cnv.getHeight() - bubbleLayer.getHeight(), null);

        if (overlay != null)
            cnv.drawBitmap(overlay, 0, 0, null);

        return resultBuffer;
    }

    /**
     * progress is not reset here, so after 200 frames a later start(..., true) goes straight to
     * onCaptureFinished.
     */
    public void start(Bitmap overlay, boolean running) {
        this.overlay=overlay;
        this.running = running;
    }

    /**
     * Takes effect on the next render.
     */
    public void setblurbitmap(Bitmap blurbitmap) {
        this.blurBitmap=blurbitmap;
        invalidate();
    }
}
