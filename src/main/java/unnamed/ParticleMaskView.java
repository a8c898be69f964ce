/*
 * Custom View that composes frames into one reusable bitmap sized like the source: a blurred
 * background, four lists of FloatingBitmap sprites, a centered image and an optional overlay. The
 * center image is either passed in or built by cutting the source to the mask's shape and laying
 * the frame image on top. onDraw grows each sprite list by one per draw. It then either keeps
 * redrawing or, after setOverlay(..., true), sends 250 frames to the Context, which must implement
 * AnimationCallback, before reporting the finish.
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

public class ParticleMaskView extends View {
    private Context context;
    private Bitmap blurBitmap;
    private Bitmap outputBitmap;
    private Bitmap overlayBitmap;
    private Bitmap centerImage;
    private Bitmap maskImage;
    private Bitmap frameImage;
    private Bitmap baseImage;
    private Bitmap spriteA;
    private Bitmap spriteB;
    private final Bitmap maskedResult;
    private float progress;
    private boolean finishing;
    public ParticleMaskView(Context context, int size,Bitmap source, Bitmap blur, Bitmap mask, Bitmap frame, Bitmap spriteA, Bitmap spriteB, Bitmap centerImage){
        super(context);
        this.context = context;
        this.blurBitmap = blur;
        this.maskImage = mask;
        this.frameImage = frame;
        // The source is scaled to the mask's width and two thirds of its height, e.g. a 600×900
        // mask gives 600×600.
        this.baseImage = Bitmap.createScaledBitmap(source, mask.getWidth(), (int)(mask.getHeight()/1.5), true);
        this.spriteA = spriteA;
        this.spriteB = spriteB;
        // Sized to the frame image; buildMask draws into it and returns it as the center image.
        this.maskedResult = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        this.outputBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if(centerImage != null)
            this.centerImage = centerImage;
        else
            this.centerImage = buildMask();

    }


    private ArrayList<FloatingBitmap> dropsA = new ArrayList<FloatingBitmap>();
    private ArrayList<FloatingBitmap> dropsB = new ArrayList<FloatingBitmap>();
    private ArrayList<FloatingBitmap> dropsC = new ArrayList<FloatingBitmap>();
    private ArrayList<FloatingBitmap> dropsD = new ArrayList<FloatingBitmap>();

    private Bitmap buildMask(){
        Canvas cnv = new Canvas(maskedResult);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);

        cnv.drawBitmap(baseImage, 0, 0, mPaint);
        // DST_IN keeps the base image only where the mask has alpha, scaled by it, so the photo
        // takes the mask's shape; clearing the mode lets the frame draw normally on top.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cnv.drawBitmap(maskImage, 0, 0, mPaint);
        mPaint.setXfermode(null);
        cnv.drawBitmap(frameImage, 0, 0, mPaint);

        return  maskedResult;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // Each list gains one sprite per draw until it holds 101, created with the canvas size at
        // that moment.
        if(dropsA.size() < 101) {
            for (int i = 0; i < 1; i++) {
                dropsA.add(new FloatingBitmap(spriteA, canvas.getHeight(), canvas.getWidth(), "1", false));
            }
        }
        if(dropsB.size() < 101) {
            for (int i = 0; i < 1; i++) {
                dropsB.add(new FloatingBitmap(spriteA, canvas.getHeight(), canvas.getWidth(), "1", false));
            }
        }

        if(dropsD.size() < 101) {
            for (int i = 0; i < 1; i++) {
                dropsD.add(new FloatingBitmap(spriteB, canvas.getHeight(), canvas.getWidth(), "1", true));
            }
        }
        if(dropsC.size() < 101) {
            for (int i = 0; i < 1; i++) {
                dropsC.add(new FloatingBitmap(spriteB, canvas.getHeight(), canvas.getWidth(), "1", true));
            }
        }


        if(!finishing) {
            // Draw frame to view
            canvas.drawBitmap(getBitmap(), 0, 0, null);

            invalidate();
        } else {
            // progress only increases, so 250 frames (0 to 249) are captured from the first
            // exit-mode draw; any later draw reports the finish.
            if(progress < 250) {
                Bitmap bitmap = getBitmap();
                // Draw frame to view
                canvas.drawBitmap(bitmap, 0, 0, null);

                // Send frame to animation-stream
                ((AnimationCallback)context).onFrameCaptured(bitmap);

                invalidate();
                progress += 1f;
            } else {
                // Draw last frame to view
                canvas.drawBitmap(getBitmap(), 0, 0, null);
                ((AnimationCallback)context).onCaptureFinished();
            }
        }

    }

    /**
     * Draw order sets the layering: background, dropsD and dropsC sprites, the center image,
     * dropsA and dropsB, then the overlay. Returns outputBitmap itself, which each call redraws.
     */
    public Bitmap getBitmap(){
        Canvas frameBufferCanvas = new Canvas(outputBitmap);

        frameBufferCanvas.drawBitmap(blurBitmap, 0, 0, null);

        // Only the first 20 sprites of each list move and draw, although up to 101 are created.
        int limitD =  Math.min(20, dropsD.size());
        for (int i = 0; i < limitD; i++) {
            FloatingBitmap drop = dropsD.get(i);
            drop.move("0");
            drop.draw(frameBufferCanvas,true);
        }
        int limitC =  Math.min(20, dropsC.size());
        for (int i = 0; i < limitC; i++) {
            FloatingBitmap drop = dropsC.get(i);
            drop.move("1");
            drop.draw(frameBufferCanvas,false);
        }

        // Centered horizontally at the top, e.g. a 720 px canvas and 480 px image give x 120.
        frameBufferCanvas.drawBitmap(centerImage, (frameBufferCanvas.getWidth()-centerImage.getWidth())/2,0, null);

        int limitA =  Math.min(20, dropsA.size());
        for (int i = 0; i < limitA; i++) {
            FloatingBitmap drop = dropsA.get(i);
            drop.move("0");
            drop.draw(frameBufferCanvas,true);
        }

        int limitB =  Math.min(20, dropsB.size());
        for (int i = 0; i < limitB; i++) {
            FloatingBitmap drop = dropsB.get(i);
            drop.move("1");
            drop.draw(frameBufferCanvas,false);
        }

        if(overlayBitmap != null)
            frameBufferCanvas.drawBitmap(overlayBitmap, 0, 0, null);

        return outputBitmap;
    }

    /**
     * Exit mode starts capture on the next draw; the overlay is drawn last on every frame.
     */
    public void setOverlay(Bitmap bitmap, boolean exit){
        this.overlayBitmap = bitmap;
        this.finishing = exit;
    }

    public void setblurbitmap(Bitmap bitmap) {
        blurBitmap =bitmap;
        invalidate();
    }
}
