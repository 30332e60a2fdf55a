/*
 * Draws a fixed 200 by 200 sticker as a white, 4-pixel, anti-aliased stroke through the points
 * from getCornerPoints, with no canvas transform applied.
 */
package app.modules.icons.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.icons.sticker.Sticker;

/**
 * A plain square item for a story board, drawn as its outline.
 */
public class StickerItem extends Sticker {
    private static final int SIZE = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public StickerItem() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.WHITE);
    }

    @Override
    public int getWidth() {
        return SIZE;
    }

    @Override
    public int getHeight() {
        return SIZE;
    }

    @Override
    public void draw(Canvas canvas) {
        float[] c = getCornerPoints();
        // The one Path is reset and filled again on every draw, so no path is allocated per frame.
        path.reset();
        // Corner pairs are joined in the order first, second, fourth, third, then closed back to
        // the first.
        path.moveTo(c[0], c[1]);
        path.lineTo(c[2], c[3]);
        path.lineTo(c[6], c[7]);
        path.lineTo(c[4], c[5]);
        path.close();
        canvas.drawPath(path, paint);
    }
}
