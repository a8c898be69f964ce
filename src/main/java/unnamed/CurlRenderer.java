package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Builds the page bitmap that PageCurlDrawable folds: the source cut to the shape of the icon's
 * path.
 */
public class CurlRenderer {

    /**
     * Fits the icon's path to the source's size and keeps the source only inside it; everything
     * outside the path is transparent. The icon's path is rebuilt for the source size, and the
     * drawable rebuilds it again for its own bounds once those are set.
     */
    public static Bitmap createPageBitmap(Bitmap source, ScaledPathIcon icon) {
        int width = source.getWidth();
        int height = source.getHeight();
        icon.updatePath(new Rect(0, 0, width, height));

        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        canvas.drawPath(icon.path, paint);
        // SRC_IN keeps the source where the path was filled, at the path's coverage.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return page;
    }
}
