package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images stored as raw resources, which are read as plain streams without any density
 * scaling.
 */
public class ResourceBitmapLoader {

    /**
     * Returns the decoded image, or null when the resource is not an image.
     */
    public static Bitmap loadBitmap(Resources res, int rawResId) {
        InputStream in = res.openRawResource(rawResId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
