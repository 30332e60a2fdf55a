/*
 * Draws a circle control: a 200 by 200 local square stroked in white as a circle around its mapped
 * centre. Only the width sets the radius, so an uneven scale still draws a round circle.
 */
package app.icons.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A control drawn as a circle, resized evenly (the chest and face controls).
 */
public abstract class CircleSticker extends Sticker {
    private static final int SIZE = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Package-private, so only subclasses in this package can be built.
     */
    CircleSticker() {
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

    /**
     * The radius on the view.
     */
    public float getRadius() {
        // Only the x-axis scale counts. Scaling x by 1.5 gives a radius of 200 × 1.5 / 2 = 150,
        // whatever the y scale is.
        return getCurrentWidth(getMatrix()) / 2f;
    }

    @Override
    public void draw(Canvas canvas) {
        PointF center = getCenter();
        canvas.drawCircle(center.x, center.y, getRadius(), paint);
    }
}
