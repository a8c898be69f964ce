/*
 * Custom View that composes each animation frame into one reusable size×size buffer: the blur
 * bitmap as background, a page-curl overlay of the source bitmap, a falling drop image, a burst of
 * particles once the drop lands, and an optional top bitmap. onDraw drives the loop by calling
 * invalidate after each frame. In normal mode the scene restarts every 301 draws. After start(top,
 * true), frames go to the Context, which must implement AnimationCallback, until capture finishes.
 * start resets the drop, overlay, step and particles so a capture begins from the first frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

public class BlurTransitionView extends View {
    /**
     * Bounce speed of the curl; it switches to 0.13 once the drop lands and back to 0.04 on each
     * restart.
     */
    private float scrollStep = 0.04f;
    private float scrollStepDelta = 0.01f;
    private float scrollPosition = 0.05f;
    private ArrayList<ParticleSprite> particles;
    private int dropY;
    private int overlayY;
    private Paint paint;
    private Bitmap frameBuffer;
    private Bitmap blurBitmap;
    private final Bitmap dropImage;
    private PageCurlDrawable curl;
    private final Bitmap sourceBitmap;
    private Bitmap topBitmap;
    private final Context context;

    private int frameCount;
    private boolean exiting;
    private int size;
    private int height;

    public BlurTransitionView(Context context, Bitmap source, Bitmap blur, Bitmap drop, int size){
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.context = context;
        this.sourceBitmap = source;
        this.blurBitmap = blur;
        this.size = size;
        this.height = size;
        this.dropImage = drop;

        initOverlay();
        particles = new ArrayList<ParticleSprite>();
        // Particles use the drop scaled to a square of size/16, e.g. 45×45 for size 720.
        Bitmap particleBitmap = Bitmap.createScaledBitmap(drop, size / 16, size / 16, true);
        for(int i=0;i<30;i++)
            particles.add(new ParticleSprite(size,size/3.2f,size - drop.getHeight()/2, particleBitmap));
        dropY = -drop.getHeight();
        overlayY = -drop.getHeight();
        // Reused for every frame, so each getFinalBitmap call returns this same object redrawn.
        frameBuffer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        invalidate();
    }

    private  void initOverlay(){
        curl = new PageCurlDrawable(dropImage);
        curl.setBitmap(sourceBitmap);

        Rect bounds = new Rect( 0, 0, size, height);
        bounds.left += 0;
        bounds.top += 0;
        // The curl covers the top-left size/1.6 square, e.g. 450×450 for size 720.
        bounds.right = (int) (size / 1.6f);
        bounds.bottom = (int) (height / 1.6f);
        curl.setBounds(bounds);
        
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // scrollPosition bounces between about -1 and 1: past either limit the delta flips to
        // ±scrollStep. It first rises by 0.01 per frame until it passes 1.
        if(scrollPosition > 1.0f){
            scrollStepDelta = -scrollStep;
        } else if(scrollPosition <= -1.0f){
            scrollStepDelta = scrollStep;
        }
        scrollPosition += scrollStepDelta;

        curl.updateCurl(scrollPosition);

        if(!exiting){
            // frameCount counts 0 to 299, so the restart branch runs on the 301st draw.
            if(frameCount < 300){
                frameCount++;
            } else {
                frameCount = 0;
                scrollStep = 0.04f;
                dropY = -dropImage.getHeight();
                overlayY = -dropImage.getHeight();

                // Only the first particle's stopped flag gates drawing of all particles in
                // getFinalBitmap, so it is cleared here.
                particles.get(0).stopped = false;
                for(int i = 0; i<particles.size();i++)
                    particles.get(i).reset();
            }

            // Draw frame to view
            canvas.drawBitmap(getFinalBitmap(), 0, 0, null);

            invalidate();
        } else {
            // Exit mode sends frames 0 to 299 to onFrameCaptured. After that it draws once more and
            // reports the finish without invalidate, which ends the redraw loop.
            if(frameCount < 300){
                // This is the shared frameBuffer, so the bitmap passed on below is overwritten by
                // the next frame.
                Bitmap finalFrame = getFinalBitmap();

                // Draw frame to view
                canvas.drawBitmap(finalFrame, 0, 0, null);

                // Send frame to animation-stream
                ((AnimationCallback)context).onFrameCaptured(finalFrame);

                invalidate();
                frameCount++;
            } else {
                // Draw last frame to view
                canvas.drawBitmap(getFinalBitmap(), 0, 0, null);
                ((AnimationCallback)context).onCaptureFinished();
            }
        }
    }

    private Bitmap getFinalBitmap(){
        Canvas frameBufferCanvas = new Canvas(frameBuffer);

        frameBufferCanvas.drawBitmap(blurBitmap, 0, 0, null);

        Bitmap overlayBitmap = renderCurl();
        frameBufferCanvas.drawBitmap(overlayBitmap, 0, 0, null);
        // The drop falls size/120 px per frame (integer division, 6 px for size 720) until its
        // bottom edge reaches the buffer's bottom; the overlay follows by the same step.
        if(dropY < frameBufferCanvas.getHeight() - dropImage.getHeight()){
            frameBufferCanvas.drawBitmap(dropImage, 0, dropY, null);

            dropY += size / 120;
            overlayY += size / 120;
        } else {
            // After landing, the curl bounces faster and the overlay slides back up size/160 px
            // per frame while particles draw and then update.
            scrollStep = 0.13f;
            overlayY -= size / 160;
            if(!particles.get(0).stopped) {
                for (int i = 0; i < particles.size(); i++) {
                    particles.get(i).draw(frameBufferCanvas, paint);
                    particles.get(i).update();
                }
            }
        }

        if(topBitmap != null)
            frameBufferCanvas.drawBitmap(topBitmap, 0, 0, null);

        return frameBuffer;
    }

    private Bitmap renderCurl(){
        // A fresh transparent bitmap each frame keeps earlier curl positions from building up.
        Bitmap returnBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas returnCanvas = new Canvas(returnBitmap);

        // Shifting the curl by overlayY moves the overlay in step with the drop.
        curl.setTranslateY(overlayY);
        curl.draw(returnCanvas);

        return returnBitmap;
    }

    /**
     * Resets the sequence but does not call invalidate itself.
     */
    public void start(Bitmap topBitmap, boolean exit){
        this.topBitmap = topBitmap;
        this.exiting = exit;
        this.frameCount = 0;
        scrollStep = 0.04f;
        dropY = -dropImage.getHeight();
        overlayY = -dropImage.getHeight();

        particles.get(0).stopped = false;
        for(int i = 0; i<particles.size();i++)
            particles.get(i).reset();
    }
    public void setblurbitmap(Bitmap bitmap) {
        // The new background shows from the next composed frame.
        blurBitmap = bitmap;
        invalidate();
    }
}
