package app.icons.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * The chest control: a circle, resized evenly.
 */
public class ChestSticker extends Sticker {
    private static final int SIZE = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChestSticker() {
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
        return getCurrentWidth(getMatrix()) / 2f;
    }

    @Override
    public void draw(Canvas canvas) {
        PointF center = getCenter();
        canvas.drawCircle(center.x, center.y, getRadius(), paint);
    }
}
