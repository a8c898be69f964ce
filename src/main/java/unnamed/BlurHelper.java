package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Prepares the shape icons of the effect buttons: fits an icon into a square of a given side and
 * repaints its shape in one colour.
 */
public class BlurHelper {

    private final Context context;

    public BlurHelper(Context context) {
        this.context = context;
    }

    /**
     * Scales the bitmap so its longer side equals size, keeping its aspect ratio. The source is
     * not recycled.
     */
    public Bitmap processBitmap(Bitmap source, int size) {
        float scale = (float) size / Math.max(source.getWidth(), source.getHeight());
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Returns a copy of the shape painted in the colour resource colorResId: every pixel takes
     * that colour and keeps its own alpha, so transparent parts stay transparent.
     */
    public Bitmap tintBitmap(Bitmap shape, int colorResId) {
        int color = context.getResources().getColor(colorResId);
        Bitmap result = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(shape, 0, 0, paint);
        return result;
    }
}
