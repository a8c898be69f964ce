/*
 * A sprite that plays a seven-frame drop animation while moving vertically, with a random speed
 * and start position chosen in the constructor. update(true) moves it down and steps the frame
 * index toward the last frame; past bottom it wraps above the top and restarts at frame 0.
 * update(false) moves it up instead and wraps to bottom, while draw paints the current frame at
 * (x, y).
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.fenvetix.pipvideomaker.R;

import java.util.Random;

public class AnimatedDrop {
    
    /**
     * Frame resource ids in play order; frame_index indexes this array, and update keeps it within
     * 0 to 6.
     */
    int dropFrames[]={
            R.drawable.firstfallin_drop1,
            R.drawable.firstfallin_drop2,
            R.drawable.firstfallin_drop3,
            R.drawable.firstfallin_drop4,
            R.drawable.firstfallin_drop5,
            R.drawable.firstfallin_drop6,
            R.drawable.firstfallin_drop7
    };
    Resources res;
    public int frame_counter=0;
    int frame_index=0;

    public int getFrame_index() {
        return frame_index;
    }

    public void setFrame_index(int frame_index) {
        this.frame_index = frame_index;
    }


    private Bitmap image;
    private float x;
    private float y;
    private int bottom;
    private float speed;
    private boolean active;
    private float spin;
    private float startX;
    static Paint paint = new Paint();


    public AnimatedDrop(Resources res, int xPos, int yPos, String log) {
        this.res= res;
        Bitmap b = BitmapFactory.decodeResource(res, dropFrames[getFrame_index()]);
        Random rand = new Random();
        // Speed lies in [1, 4) pixels per update.
        speed = (rand.nextFloat() * 3) + 1;
        image = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(),
                true);

        startX = (rand.nextFloat() * xPos) + 1;
        x = startX;
        y = rand.nextFloat() * yPos;

        // With yPos 800 and a 50 px frame, bottom is 1650, so the drop travels past twice yPos
        // before wrapping.
        bottom = image.getHeight() + yPos + yPos;

        spin = 8;
        active = false;
        paint.setAlpha(255);
    }

    public void draw(Canvas canvas) {
        // Decodes the current frame from resources on each call instead of using image, so a frame
        // change shows on the next draw.
        canvas.drawBitmap(BitmapFactory.decodeResource(res, dropFrames[getFrame_index()]), x, y,
                null);
        Log.d("bit", frame_index+"");
    }

    public void update(boolean active){
        if (active) {
            y += speed;
            // The counter rises by 2 per update and triggers above 5, so after the first step the
            // frame advances every third active update.
            if (frame_counter>5) {
                setFrame_index(getFrame_index() + 1);

                Log.e("image number", ""+frame_index);
                if (getFrame_index() >= 6) {
                    setFrame_index(6);
                }
                frame_counter = 0;
            }
            frame_counter+=2;
            if (y >= bottom) {
                y = -image.getHeight();
                setFrame_index(0);
            }
        } else {

            y -= speed;
            if (y <= -image.getHeight())
                y = bottom;
        }
    }
}
