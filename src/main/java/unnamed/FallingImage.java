/*
 * A bitmap sprite that falls diagonally down and to the left at a fixed random speed and restarts
 * above the top at its starting x once past bottom. The constructor fixes its size and position;
 * callers alternate move and draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class FallingImage {


    int minSpeed = 60;
    int maxSpeed = 150;

    private Bitmap image;
    private float x;
    private float y;
    private int bottom;
    private float speed;
    private boolean active;
    private float spin;
    private float startX;
    static Paint paint = new Paint();

    public FallingImage(Bitmap b, int xPos, int yPos) {
        Random rand = new Random();
        // nextInt(91) + 1 + 60 gives a speed of 62 to 151 px per move.
        speed = (rand.nextInt(maxSpeed - minSpeed + 1) + 1) + minSpeed;
        // Scale lies in [0.1, 0.5); a 200×100 bitmap at 0.3 becomes 60×30.
        float scale = rand.nextFloat() * 0.5f;
        if(scale <= 0.1){
            scale = 0.1f;
        }

        int width = (int) (b.getWidth() * scale);
        int height = (int) (b.getHeight() * scale);

        if(width == 0 || height == 0){
            width = b.getWidth() / 4;
            height = b.getHeight() / 4;
        }

        image = Bitmap.createScaledBitmap(b, width, height,
                true);

        // xPos must be positive or nextInt throws; startX ranges from 0 to 2·xPos−1.
        startX = rand.nextInt(xPos + xPos);
        x = startX;
        // Starts two image heights above the top edge.
        y = image.getHeight() * -2;

        bottom = image.getHeight() + yPos + yPos;

        spin = 8;
        active = false;
        paint.setAlpha(255);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(image, x, y, null);
    }
    boolean visible;

    public void move(boolean active){
        this.visible = active;
        y += speed;
        x -= speed;
        System.out.println("rrrrrrrrrrr "+x);
        if (y >= bottom) {
            y = -image.getHeight();
            x = startX;
        }
    }
}
