// Stand-in for the sticker library's StickerView (see the class comment).
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sticker library's StickerView (com.xiaopo.flying.sticker): a layer that holds
 * stickers, draws them in the order added, selects the one touched (drawn with a border) and drags
 * it with the finger. A touch that hits no sticker is not taken, so it reaches the views below.
 * The callers use the library's obfuscated member names; each one's meaning is said at it.
 */
public class StickerView extends View {
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker current;
    private boolean locked;
    private boolean constrained;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    /**
     * Adds a sticker under the given tag: centred on the layer, shrunk to fit it when larger, and
     * selected.
     */
    public void a(Sticker sticker, String tag) {
        sticker.tag = tag;
        sticker.matrix.reset();
        float w = sticker.getWidth();
        float h = sticker.getHeight();
        if (getWidth() > 0 && getHeight() > 0 && w > 0 && h > 0) {
            float scale = Math.min(1f, Math.min(getWidth() / w, getHeight() / h));
            sticker.matrix.postScale(scale, scale);
            sticker.matrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
        }
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    /** Clears the selection: no sticker is selected (none drawn with a border); all stay. */
    public void a() {
        current = null;
        invalidate();
    }

    /** Locks the layer (true): touches pass through and no sticker can be selected or dragged. */
    public void b(boolean locked) {
        this.locked = locked;
    }

    /** Constrains dragging (true): a dragged sticker's centre stays inside the layer. */
    public void c(boolean constrained) {
        this.constrained = constrained;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            sticker.draw(canvas);
            canvas.restore();
            if (sticker == current) {
                float[] corners = {0, 0, sticker.getWidth(), sticker.getHeight()};
                sticker.matrix.mapPoints(corners);
                canvas.drawRect(corners[0], corners[1], corners[2], corners[3], borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker hit = findStickerAt(x, y);
                if (hit == null) {
                    return false;
                }
                // The touched sticker is selected and brought to the top.
                current = hit;
                stickers.remove(hit);
                stickers.add(hit);
                lastX = x;
                lastY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                    if (constrained) {
                        keepCentreInside(current);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;

            default:
                return true;
        }
    }

    private Sticker findStickerAt(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = new float[2];
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (!sticker.matrix.invert(inverse)) {
                continue;
            }
            point[0] = x;
            point[1] = y;
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] <= sticker.getWidth() && point[1] <= sticker.getHeight()) {
                return sticker;
            }
        }
        return null;
    }

    private void keepCentreInside(Sticker sticker) {
        float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.matrix.mapPoints(centre);
        float dx = Math.max(0, Math.min(getWidth(), centre[0])) - centre[0];
        float dy = Math.max(0, Math.min(getHeight(), centre[1])) - centre[1];
        sticker.matrix.postTranslate(dx, dy);
    }
}
