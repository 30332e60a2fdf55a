/*
 * Stand-in for the unserved puzzle/collage-view library (com.xiaopo.flying.puzzle), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.puzzle.straight;

import android.graphics.Path;
import android.graphics.RectF;

import com.xiaopo.flying.puzzle.Area;

/**
 * A rectangular area. PuzzleView insets it further by the view's piece padding and rounds its
 * corners by the piece radian.
 */
public class StraightArea implements Area {

    private final RectF rect;
    private float padding;

    public StraightArea(RectF rect) {
        this.rect = new RectF(rect);
    }

    /** The rectangle without padding. */
    public RectF getRect() {
        return new RectF(rect);
    }

    @Override
    public RectF getBounds() {
        return new RectF(rect.left + padding, rect.top + padding,
                rect.right - padding, rect.bottom - padding);
    }

    @Override
    public Path getPath() {
        Path path = new Path();
        path.addRect(getBounds(), Path.Direction.CW);
        return path;
    }

    @Override
    public boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    @Override
    public float getPadding() {
        return padding;
    }

    @Override
    public void setPadding(float padding) {
        this.padding = padding;
    }
}
