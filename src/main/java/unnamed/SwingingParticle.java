package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class SwingingParticle {
    private Bitmap image;
    private float x;
    private float y;
    private int bottom;
    private float speed;
    private float startX;
    private int delay = 0;

    private boolean active;
    float scale;

    public SwingingParticle(Bitmap b, int viewHeight, int viewWidth,String log) {
        Random rand = new Random();


        // Speed runs from 1 to 1 + viewWidth/50, so viewWidth 500 gives 1 to 11 px per move.
        speed = 1 + ((rand.nextFloat() * viewWidth ) / 50);
        // Scale falls in 0 to 0.5. A dimension that truncates to 0 falls back to a quarter of the
        // sprite.
        scale = rand.nextFloat() * 0.5f;

        int width = (int) (b.getWidth() * scale);
        int height = (int) (b.getHeight() * scale);

        if(width == 0 || height == 0){
            width = b.getWidth() / 4;
            height = b.getHeight() / 4;
        }


        image = Bitmap.createScaledBitmap(b, width, height,
                true);

        startX = rand.nextInt(viewWidth);
        x = startX;
        bottom = viewHeight + viewHeight;
        // viewWidth must exceed the scaled image height, or nextInt throws.
        y = rand.nextInt( -image.getHeight() + viewWidth) + viewHeight;

        active = false;
        // Values from 1.5 up are shifted down by 3, so swingX lies in -1.5 to 1.5.
        swingX = rand.nextFloat() * 3;
        if( swingX >= 1.5)
            swingX = swingX - 3;
    }
    float swingX;
    /**
     * The position of the Object, the x and y coordinates specifies the
     * top-left
     * corner of the Bitmap.
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        canvas.drawBitmap(image, x, y, null);
    }

    /**
     * "0" falls and wraps to just above the top, keeping x. Any other string rises, drifts by
     * swingX each move, and wraps to the bottom at startX.
     */
    public void move(String string){
        if(string.equals("0")) {
            y += speed ;
            if (y >= bottom) {
                y = -image.getHeight();
            }
        } else {
            y -= speed;
            x += swingX ;

            if (y <= -image.getHeight()) {
                y = bottom;
                x = startX;
            }
        }
    }
}
