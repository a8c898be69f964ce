// Stand-in for the sticker library's base sticker type (see the class comment).
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Stand-in for the sticker library's base sticker type (com.xiaopo.flying.sticker): something of a
 * fixed size that draws itself from (0,0) in its own coordinates. StickerView places it on the layer
 * through its matrix.
 */
public abstract class Sticker {
    /** Maps the sticker's own coordinates onto the StickerView. */
    final Matrix matrix = new Matrix();
    /** The name the sticker was added under (StickerView.a(sticker, tag)). */
    String tag;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);
}
