// Stand-in for the colour picker library's dialog (see the class comment).
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the colour picker library's dialog: a grid of colour swatches, the initial colour's
 * swatch outlined; tapping a swatch hands its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF8BC34A,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF3F51B5,
            Color.MAGENTA, 0xFF9C27B0, 0xFF795548, 0xFFE91E63};
    private static final int COLUMNS = 4;

    public interface OnColorSelectedListener {
        void onColorSelected(Integer color);
    }

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (4 * density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            final int color = COLORS[i];
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            swatch.setStroke(color == initialColor ? margin : 1, color == initialColor ? Color.rgb(255, 64, 129) : Color.GRAY);
            View cell = new View(context);
            cell.setBackground(swatch);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onColorSelected(color);
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(cell, params);
        }
        setContentView(grid);
    }
}
