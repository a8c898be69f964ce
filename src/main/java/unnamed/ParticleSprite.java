package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * A sprite that flies out from a start point in a random direction and fades as it goes. When it
 * has faded out or left the area it sets stopped and starts again from the start point, so a set
 * of them keeps bursting until the caller stops drawing them.
 */
public class ParticleSprite {

    /**
     * Set once the sprite has finished its first flight. Neither update() nor reset() clears it;
     * only the caller does.
     */
    public boolean stopped;

    private final Bitmap bitmap;
    private final int area;
    private final float startX, startY;
    private final Random random = new Random();

    private float x, y;
    private float speedX, speedY;
    private float alpha;
    private float fadeStep;

    /**
     * area is the side of the square the sprite flies in; x and y are where its top-left corner
     * starts.
     */
    public ParticleSprite(int area, float x, float y, Bitmap bitmap) {
        this.area = area;
        this.startX = x;
        this.startY = y;
        this.bitmap = bitmap;
        reset();
    }

    /**
     * Back to the start point, fully opaque, with a new direction, speed and fade rate.
     */
    public void reset() {
        x = startX;
        y = startY;
        double angle = random.nextDouble() * 2 * Math.PI;
        // From area/150 to area/50 px per update, e.g. 2 to 6 px for an area of 320.
        float speed = area / 150f + random.nextFloat() * (area / 50f - area / 150f);
        speedX = (float) (Math.cos(angle) * speed);
        speedY = (float) (Math.sin(angle) * speed);
        alpha = 255;
        // Fades out in 40 to 100 updates.
        fadeStep = 255f / (40 + random.nextInt(61));
    }

    /**
     * Draws at the current position with the current fade; the paint's own alpha is restored
     * afterwards.
     */
    public void draw(Canvas canvas, Paint paint) {
        int oldAlpha = paint.getAlpha();
        paint.setAlpha((int) alpha);
        canvas.drawBitmap(bitmap, x, y, paint);
        paint.setAlpha(oldAlpha);
    }

    public void update() {
        x += speedX;
        y += speedY;
        alpha -= fadeStep;
        boolean outside = x > area || y > area || x < -bitmap.getWidth() || y < -bitmap.getHeight();
        if (alpha <= 0 || outside) {
            stopped = true;
            reset();
        }
    }
}
