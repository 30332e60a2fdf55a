/*
 * Stand-in for the unserved puzzle/collage-view library (com.xiaopo.flying.puzzle), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.puzzle;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout: a list of areas (one piece each) and the lines between them, built by
 * layout() inside the outer bounds that PuzzleView gives it (its own content box).
 *
 * Subclasses fill {@link #areas} and {@link #lines} in layout(); straight.StraightPuzzleLayout
 * starts from one area covering the outer bounds and cuts it. The area count is known before any
 * view has laid the layout out: the first getAreaCount()/getArea()/getLines() runs layout() on
 * empty bounds.
 */
public abstract class PuzzleLayout {

    private final RectF outerBounds = new RectF();
    private boolean laidOut;

    protected final List<Area> areas = new ArrayList<>();
    protected final List<Line> lines = new ArrayList<>();

    /** Builds the areas and lines inside getOuterBounds(). */
    public abstract void layout();

    /** Clears the areas and lines, and lays the layout out again inside bounds. */
    public void setOuterBounds(RectF bounds) {
        outerBounds.set(bounds);
        laidOut = true;
        reset();
        layout();
    }

    public RectF getOuterBounds() {
        return new RectF(outerBounds);
    }

    /** Called before each layout(); the base clears the areas and lines. */
    protected void reset() {
        areas.clear();
        lines.clear();
    }

    public int getAreaCount() {
        ensureLaidOut();
        return areas.size();
    }

    public Area getArea(int position) {
        ensureLaidOut();
        return areas.get(position);
    }

    public List<Line> getLines() {
        ensureLaidOut();
        return lines;
    }

    /**
     * Hook for layouts with shape areas (the single-image theme layouts): sets the padding of the
     * shape area. A layout without shape areas ignores it. PuzzleView.setShapePadding calls it.
     */
    public void setShapePadding(float padding) {
    }

    private void ensureLaidOut() {
        if (!laidOut) {
            setOuterBounds(outerBounds);
        }
    }
}
