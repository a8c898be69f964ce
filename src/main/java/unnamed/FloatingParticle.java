package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.Random;

public class FloatingParticle {
    private Bitmap image;
    private float x;
    private float y;
    int width, height;
    private int bottom;
    private float speed;
    private boolean active;
    private float spin;
    static Paint paint = new Paint();
    public int frame_counter=0;
    public FloatingParticle(Bitmap b, int viewHeight, int viewWidth) {
        Random rand = new Random();
        width = viewWidth;
        height=viewHeight;
        // Speed is under 0.3 px per update.
        speed = (float) (rand.nextFloat() * .3);
        image = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(),
                true);

        x = rand.nextFloat() * viewWidth;
        // y starts between viewHeight/25 and about 1.04·viewHeight. viewHeight/25 is integer
        // division.
        y = rand.nextFloat() * viewHeight+viewHeight/25;

        bottom = (image.getHeight() + viewHeight);
        spin = 8;
        active = false;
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

    public void update(boolean active){
        this.active = active;
        if (active) {
            y += speed;
            frame_counter++;
            // On every sixth active update the particle jumps to a random spot. Both coordinates
            // use height (viewHeight) as their range, offset by 1.
            if (frame_counter>5) {
                Random rand = new Random();
                float newY = rand.nextFloat() * height + 1;
                this.y = newY;
                this.x= rand.nextFloat()*height+1;

                Log.e("image number", ""+newY);

                    frame_counter = 0;

            }

        }

    }
}
