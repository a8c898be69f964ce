package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class RisingImage {

    private Bitmap bitmap;
    private float x;
    private float y;
    private Paint paint;
    private final int height;
    private final int viewWidth;
    private final Random random;

    public RisingImage(Bitmap fromBitmap, int viewWidth, int viewHeight){

        // Reads the constructor parameters
        this.bitmap = fromBitmap;
        this.viewWidth = viewWidth;
        // The height field holds the view height. The constructor's local width and height are the
        // scaled sprite size.
        this.height = viewHeight;

        // Sets alpha value to opaque (255)
        this.paint = new Paint();
        paint.setAlpha(255);

        random = new Random();

        // Scales the bitmap to a random size
        float scale = random.nextFloat() * 1.5f;
        if(scale <= 0.01f){
            scale = 0.1f;
        }
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        if(width == 0 || height == 0){
            width = fromBitmap.getWidth() / 4;
            height = fromBitmap.getHeight() / 4;
        }
        bitmap = Bitmap.createScaledBitmap(fromBitmap, width, height, true);

        // Start position: horizontal center, random height below the view
        this.x = viewWidth / 2;
        // Starts below the view, between viewHeight and about 1.67·viewHeight (900 gives 900 to
        // 1499). viewHeight must be at least 2 or nextInt throws.
        this.y = random.nextInt((int) (viewHeight / 1.5f)) + viewHeight;
    }

    // Draws the bitmap on the canvas
    public void draw(Canvas canvas){
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    // Updates the position of this object
    public void moveUp(){

        // Moves up 5 pixels on the y-axis each frame
        y -= 5;

        // The object respawns below the view once it rises past height/2.3 (about 391 for 900). At
        // 5 px per frame, a 900 px view takes roughly 100 to 220 frames per pass.
        if(y < height / 2.3){
            y = height + random.nextInt((int) (height / 1.5f));
        }
    }
}
