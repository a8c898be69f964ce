/*
 * Writes a bitmap to the given path as JPEG at quality 40, returning the path on success or null
 * when the file can't be opened or written.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapSaver {

    public static final String TAG = BitmapSaver.class.getSimpleName();

    public static String saveBitmap(String path, Bitmap bitmap){
        OutputStream outStream;
        try {
            File file = new File(path);
            outStream = new FileOutputStream(file);
            // Output is JPEG whatever extension the path has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return path;
    }
}
