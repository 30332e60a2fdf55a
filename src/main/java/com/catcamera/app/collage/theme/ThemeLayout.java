/*
 * Builds the single-image collage layout on top of PatternLayout. It places one shape area in a
 * square centred in the outer bounds and sized by the ratio. The theme type picks the shape class
 * and is also passed to the parent as its type. The padding is kept in a field so that a shape
 * built by a later layout gets it, and it is also pushed to the current shape at once. A new ratio
 * takes effect only at the next layout pass.
 */
package com.catcamera.app.collage.theme;

import android.graphics.RectF;

import app.camera.core.collage.pattern.PatternLayout;

import shape.BaseShape;
import shape.CustomPath;
import shape.Diamond;
import shape.Heart;
import shape.Hexagon;
import shape.RoundRect;
import shape.Star;

/**
 * The single-image layout: area 0 is the whole frame (the background piece), area 1 a shape
 * centred in it (the photo). The ratio (0..1) is the shape's size as a part of the shorter side;
 * the shape padding insets the shape, and the puzzle view fills the ring it leaves with the shape
 * border. The type picks the shape: 0 heart, 1 star, 2 diamond, 3 hexagon, 4 rounded square,
 * 5 circle. The puzzle layout list reports the type as a pattern type.
 */
public class ThemeLayout extends PatternLayout {

    public static final int THEME_COUNT = 6;

    private static final String CIRCLE_PATH = "M12,2A10,10 0,1 1,12,22A10,10 0,1 1,12,2Z";

    private final int themeType;
    private float ratio = 0.7f;
    private float shapePadding;
    private BaseShape shape;

    public ThemeLayout(int themeType) {
        // The parent is built with 2 areas and the theme type as its pattern type.
        super(2, themeType);
        this.themeType = themeType;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /** Builds the areas again in the current bounds, after the ratio changed. */
    public void rebuildLayout() {
        setOuterBounds(getOuterBounds());
    }

    @Override
    public void setShapePadding(float padding) {
        shapePadding = padding;
        if (shape != null) {
            shape.setPadding(padding);
        }
    }

    @Override
    public void layout() {
        RectF bounds = getOuterBounds();
        // For bounds of 1000 by 800 and a ratio of 0.7, half is 800 × 0.7 / 2 = 280, which gives a
        // box from (220, 120) to (780, 680).
        float half = Math.min(bounds.width(), bounds.height()) * ratio / 2f;
        RectF box = new RectF(bounds.centerX() - half, bounds.centerY() - half,
                bounds.centerX() + half, bounds.centerY() + half);
        shape = createShape(box);
        shape.setPadding(shapePadding);
        areas.add(shape);
    }

    private BaseShape createShape(RectF box) {
        switch (themeType) {
            case 1:
                return new Star(box);
            case 2:
                return new Diamond(box);
            case 3:
                return new Hexagon(box);
            case 4:
                RoundRect roundRect = new RoundRect(box);
                // RoundRect keeps its corner radius as the rotation.
                roundRect.setRotation(box.width() / 5f);
                return roundRect;
            case 5:
                return new CustomPath(box, CIRCLE_PATH);
            default:
                return new Heart(box);
        }
    }
}
