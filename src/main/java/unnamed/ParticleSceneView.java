/*
 * Renders a looping scene into a reused size-by-size bitmap: the scaled image, three particle
 * layers, the combined background and foreground masked with DST_IN by a strip that widens with
 * stepX, a character sprite sliding right on a 15-degree turn, and an optional overlay on top.
 * onDraw calls getFinalimage once per frame, which goes through composeBase's buffer into output.
 * Unless ended, it replays forever and rewinds every 120 frames. When ended, it hands 140 frames
 * to the context's AnimationCallback and then reports completion.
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

public class ParticleSceneView extends View {

    private Bitmap background, foreground;
    private ArrayList<Bitmap> particleImages;
    private Bitmap sprite;
    private Bitmap overlay;
    private Context context;
    private Bitmap buffer, scaledImage, output, base;

    private int stepX, frameCount, posX, size;
    private boolean ended;

    private ArrayList<AnimatedDrop> sparkles = new ArrayList<>();
    private ArrayList<FallingImage> petals = new ArrayList<>();
    private ArrayList<FloatingParticle> bubbles = new ArrayList<>();

    public ParticleSceneView(Context context, int size, Bitmap scaledImage, Bitmap background,
                             Bitmap foreground, Bitmap characterImage, ArrayList<Bitmap> particleImages) {
        super(context);

        this.context = context;
        this.background = background;
        this.foreground = foreground;
        this.size = size;
        // stepX is the width of the DST_IN strip in composeBase; a size below 48 makes it 0, which
        // createBitmap rejects.
        this.stepX = size / 48;
        this.posX = -(characterImage.getWidth() / 2);
        this.sprite = characterImage;
        this.scaledImage = Bitmap.createScaledBitmap(scaledImage, foreground.getWidth(), foreground.getHeight(), true);
        this.particleImages = particleImages;
        this.base = getimage();
        this.buffer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        this.output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    private Bitmap getimage() {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, null);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!ended) {
            if (frameCount < 120) {
                // Both values advance by a 48th of the width until posX reaches the width minus a
                // fifth of the sprite width; on a 1080 canvas that is 22 per frame.
                if (posX < canvas.getWidth() - (sprite.getWidth() / 5)) {
                    stepX += (canvas.getWidth() / 48);
                    posX += (canvas.getWidth() / 48);
                }
                frameCount ++;
            } else {
                stepX = size / 48;
                posX = -(sprite.getWidth() / 2);
                frameCount = 0;
            }
            canvas.drawBitmap(getFinalimage(), 0, 0, null);
            invalidate();
        } else {
            if (frameCount < 140) {
                // In capture mode the frame is built before the step, while the preview branch
                // steps first; each frame handed on is the shared output bitmap, so the next call
                // overwrites it.
                Bitmap frame = getFinalimage();
                canvas.drawBitmap(frame, 0, 0, null);
                if (posX < canvas.getWidth() - (sprite.getWidth() / 5)) {
                    stepX += (canvas.getWidth() / 48);
                    posX += (canvas.getWidth() / 48);
                }

                ((AnimationCallback) context).onFrameCaptured(frame);
                frameCount ++;
                invalidate();
            } else {
                // There is no invalidate here, so drawing stops once completion is reported;
                // setOverlay resets frameCount for another run.
                canvas.drawBitmap(getFinalimage(), 0, 0, null);
                ((AnimationCallback) context).onCaptureFinished();
            }
        }
    }

    private Bitmap getFinalimage() {

        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(scaledImage, 0, 0, null);

        // One petal is added per call until there are 101; the sparkle and bubble checks below
        // read the count after this add, so those lists stop at 100.
        if (petals.size() < 101) {
            FallingImage newPetal = new FallingImage(particleImages.get(0), canvas.getHeight(), canvas.getWidth());
            petals.add(newPetal);
        }

        // Only the first 50 petals are moved and drawn, so later ones stay where they were
        // created.
        for (int i = 0, maxPetals = Math.min(50, petals.size()); i < maxPetals; i++) {
            FallingImage petal = petals.get(i);
            petal.move(true);
            petal.draw(canvas);
        }

        if ((overlay != null)) {

            if (petals.size() < 101) {
                sparkles.add(new AnimatedDrop(getResources(), canvas.getHeight(), canvas.getWidth(), "0"));
            }

            for (int i = 0, count = Math.min(20, sparkles.size()); i < count; i++) {
                AnimatedDrop sparkle = sparkles.get(i);
                sparkle.update(true);
                sparkle.draw(canvas);
            }
        }

        if (petals.size() < 101) {
            FloatingParticle newBubble = new FloatingParticle(particleImages.get(1), canvas.getHeight(), canvas.getWidth());
            bubbles.add(newBubble);
        }

        for (int i = 0, limit = Math.min(30, bubbles.size()); i < limit; i++) {
            FloatingParticle bubble = bubbles.get(i);
            bubble.update(true);
            bubble.draw(canvas);
        }

        // The masked base is drawn over the particles, then the sprite is drawn with the canvas
        // turned 15 degrees about its top-left corner.
        canvas.drawBitmap(composeBase(), 0, 0, null);
        canvas.save();
        canvas.rotate(15);
        canvas.drawBitmap(sprite, posX, 0, null);
        canvas.restore();

        if ((overlay != null)) {
            canvas.drawBitmap(overlay, 0, 0, null);
        }

        return output;
    }

    private Bitmap composeBase() {
        Canvas canvas = new Canvas(buffer);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(base, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A new strip bitmap is created on every frame at the current stepX.
        Bitmap strip = Bitmap.createBitmap(stepX, (canvas.getHeight()) / 2, Bitmap.Config.ARGB_8888);
        canvas.save();
        canvas.rotate(15);
        canvas.drawBitmap(strip, 0, canvas.getWidth() / 7.0f, paint);
        canvas.restore();

        return buffer;
    }

    public void setOverlay(Bitmap overlay, boolean ended) {
        this.overlay = overlay;
        this.ended = ended;
        this.stepX = (size / 48);
        this.posX = -(sprite.getWidth() / 2);
        this.frameCount = 0;
    }

    /**
     * base caches the background drawn under the foreground, so it is rebuilt here.
     */
    public void setblurbitmap(Bitmap blurbitmap) {
        this.background = blurbitmap;
        this.base = getimage();
        invalidate();
    }
}
