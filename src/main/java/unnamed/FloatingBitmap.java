/*
 * A randomly scaled sprite that moves along x at its own speed and turns one degree per move. The
 * constructor fixes the speed, the scale, a random y and a starting x at travelLimit. move shifts
 * x and the angle, wrapping x between minus the bitmap height and travelLimit, and draw renders
 * the scaled copy through one reused Matrix. Both methods share posX and rotation, so calling move
 * before draw shows the new position in that frame.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Random;

public class FloatingBitmap {
    private Bitmap bitmap;
    private float posY;
    private float posX;

    private float speed;
    float scale;

    private int travelLimit;
    private boolean reversed;

    private float startOffset;
    private int rotation = 0;

    private final Matrix matrix;
    private final int pivotY;
    private final int pivotX;
    private float tilt;
    private float scaleY = 1.0f;

    public FloatingBitmap(Bitmap src, int canvasHeight, int canvasWidth, String animtype, boolean isTablet) {
        Random rand = new Random();

        // With a 1000-wide canvas, speed lands in [1, 21) pixels per move.
        speed = 1 + rand.nextFloat() * canvasWidth / 50;
        scale = rand.nextFloat() * 0.5f;

        int finalWidth = (int) (src.getWidth() * scale);
        int finalHeight = (int) (src.getHeight() * scale);

        // scale can be near zero, so a scaled size truncated to 0 falls back to a quarter of the
        // source.
        if (finalWidth == 0 || finalHeight == 0) {
            finalWidth = src.getWidth() / 4;
            finalHeight = src.getHeight() / 4;

        }

        bitmap = Bitmap.createScaledBitmap(src, finalWidth, finalHeight, true);
        startOffset = rand.nextInt(canvasWidth);

        posY = startOffset;

        // x starts at twice the canvas height, the wrap bound, so a rightward mover wraps to minus
        // its height on its first move.
        travelLimit = canvasHeight + canvasHeight;

        posX = travelLimit;
        reversed = false;

        tilt = rand.nextFloat() * 3;
        if (tilt >= 1.5) {
            tilt = tilt - 3;
        }

        matrix = new Matrix();
        pivotX = bitmap.getWidth() / 2;
        pivotY = bitmap.getHeight() / 2;
    }

    public void draw(Canvas canvas, boolean isvertical) {
        if (isvertical == true) {
            float drawX = posX + bitmap.getWidth() / 2;
            float drawY = posY + bitmap.getHeight() / 2;

            matrix.reset();
            matrix.postRotate(rotation, pivotX, pivotY);
            matrix.postScale(1, 1, pivotX, pivotY);
            matrix.postTranslate(drawX, drawY);

            canvas.drawBitmap(bitmap, matrix, null);
        } else {
            float drawX = posX + bitmap.getWidth() / 2;
            float drawY = posY + bitmap.getHeight() / 2;

            matrix.reset();
            matrix.postRotate(rotation, pivotX, pivotY);
            matrix.postScale(1, -1, pivotX, pivotY); // vertical flip around pivot
            matrix.postTranslate(drawX, drawY);

            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public void move(String animtype) {

        // The sprite moves right when animtype is "0" and left otherwise; a null animtype throws
        // NullPointerException.
        if (animtype.equals("0")) {
            rotation++;
            posX = posX + speed;
            if (posX >= travelLimit) {
                posX = -bitmap.getHeight();
            }
        } else {
            rotation++;
            posX = posX - speed;
            if (posX <= -bitmap.getHeight()) {
                posX = travelLimit;
            }
        }

    }
}
