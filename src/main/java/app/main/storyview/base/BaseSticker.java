/*
 * Gives the sticker framework a sticker backed by a Drawable: the size queries read the drawable,
 * and draw paints it in a save/restore pair under the inherited matrix.
 */
package app.main.storyview.base;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.icons.sticker.Sticker;

/**
 * A sticker that draws a drawable through its matrix. Its size is the drawable's own size;
 * subclasses that set a draw rect may size themselves by it.
 */
public class BaseSticker extends Sticker {
    private final Drawable drawable;
    protected RectF drawRect;

    public BaseSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setDrawRect(RectF drawRect) {
        this.drawRect = drawRect;
    }

    @Override
    public int getWidth() {
        // A drawable with no intrinsic size returns -1 here, and draw then uses that same value
        // for its bounds.
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving first and restoring last keeps the concatenated matrix from affecting anything
        // drawn on this canvas afterwards.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
