/*
 * Draws the hip control: a 300 by 150 local box, outlined in white by joining its four corners
 * after mapping them. Its width and height on the view come from the matrix separately.
 */
package app.icons.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The hip control: a box twice as wide as high, resized evenly.
 */
public class HipSticker extends Sticker {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 150;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public HipSticker() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.WHITE);
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    /**
     * The box width on the view.
     */
    public float getShapeWidth() {
        return getCurrentWidth(getMatrix());
    }

    /**
     * The box height on the view.
     */
    public float getShapeHeight() {
        return getCurrentHeight(getMatrix());
    }

    @Override
    public void draw(Canvas canvas) {
        float[] c = getCornerPoints();
        // The path is reused on every draw, so reset clears the previous frame's outline.
        path.reset();
        path.moveTo(c[0], c[1]);
        path.lineTo(c[2], c[3]);
        // Corners arrive as top-left, top-right, bottom-left, bottom-right. Visiting bottom-right
        // before bottom-left traces the box edge instead of a crossed bow-tie.
        path.lineTo(c[6], c[7]);
        path.lineTo(c[4], c[5]);
        path.close();
        canvas.drawPath(path, paint);
    }
}
