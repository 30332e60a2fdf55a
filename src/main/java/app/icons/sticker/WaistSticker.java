/*
 * Defines the waist control: a 300 by 120 white-stroked GradientDrawable shown through
 * DrawableSticker. Its on-view width and height come from BaseSticker's getCurrentWidth and
 * getCurrentHeight under its matrix, and the push inset is a fixed fraction of that width.
 */
package app.icons.sticker;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import app.main.storyview.base.TransformableSticker;

/**
 * The waist control: a box resized along each axis separately. The push starts a tenth of the
 * width in from each side.
 */
public class WaistSticker extends DrawableSticker implements TransformableSticker {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 120;
    private static final float INSET = 0.1f;

    public WaistSticker() {
        super(box());
    }

    private static GradientDrawable box() {
        GradientDrawable box = new GradientDrawable();
        box.setShape(GradientDrawable.RECTANGLE);
        box.setStroke(4, Color.WHITE);
        // setSize gives the drawable an intrinsic size of 300 by 120. A GradientDrawable without
        // it has no intrinsic size.
        box.setSize(WIDTH, HEIGHT);
        return box;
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

    /**
     * The inset on the view from each side to where the push starts.
     */
    public float getInset() {
        // For a box shown 600 wide, the push starts 60 in from each side.
        return getShapeWidth() * INSET;
    }
}
