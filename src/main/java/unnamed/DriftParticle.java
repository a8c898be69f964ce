package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class DriftParticle {
    private Bitmap image;
    private float x;
    private float y;
    int width, height;
    private int bottom;
    private float speed;
    private boolean finished;
    private float scale;
    /**
     * Shared by every instance, so each constructor resets the alpha for all particles.
     */
    static Paint paint = new Paint();
    public int frameCount =0;
    public DriftParticle(Bitmap b, int viewHeight, int viewWidth) {
        Random random = new Random();
        width = viewWidth;
        height=viewHeight;
        speed = (float) (random.nextFloat() * .3);
        image = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(),
                true);

        x = random.nextFloat() * viewWidth;
        // viewHeight/25 is integer division, so viewHeight 1000 puts y between 40 and 1040.
        y = random.nextFloat() * viewHeight+viewHeight/25;

        bottom = (image.getHeight() + viewHeight);
        scale = 8;
        finished = false;
        paint.setAlpha(255);
    }

    /**
     * The position of the Object, the x and y coordinates specifies the
     * top-left
     * corner of the Bitmap.
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        canvas.drawBitmap(image, x, y, paint);
    }

}
