/*
 * Stand-in for the unserved puzzle/collage-view library (com.xiaopo.flying.puzzle), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.puzzle.straight;

import android.graphics.PointF;
import android.graphics.RectF;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * Base of layouts made of rectangles. Each layout() starts from one StraightArea (position 0)
 * covering the outer bounds; subclasses cut it with addLine and cutAreaEqualPart (and may add
 * other areas to {@link #areas}).
 */
public abstract class StraightPuzzleLayout extends PuzzleLayout {

    @Override
    protected void reset() {
        super.reset();
        areas.add(new StraightArea(getOuterBounds()));
    }

    /**
     * Cuts the straight area at position in two at ratio (0..1) of its height (HORIZONTAL line) or
     * width (VERTICAL line). The top or left part stays at position, the other part is inserted at
     * position + 1.
     */
    protected void addLine(int position, Line.Direction direction, float ratio) {
        RectF rect = ((StraightArea) areas.get(position)).getRect();
        RectF first;
        RectF second;
        Line line;
        if (direction == Line.Direction.HORIZONTAL) {
            float y = rect.top + rect.height() * ratio;
            first = new RectF(rect.left, rect.top, rect.right, y);
            second = new RectF(rect.left, y, rect.right, rect.bottom);
            line = new Line(new PointF(rect.left, y), new PointF(rect.right, y));
        } else {
            float x = rect.left + rect.width() * ratio;
            first = new RectF(rect.left, rect.top, x, rect.bottom);
            second = new RectF(x, rect.top, rect.right, rect.bottom);
            line = new Line(new PointF(x, rect.top), new PointF(x, rect.bottom));
        }
        areas.set(position, new StraightArea(first));
        areas.add(position + 1, new StraightArea(second));
        lines.add(line);
    }

    /**
     * Cuts the straight area at position into a grid of equal rows x columns. The cells take
     * positions position .. position + rows * columns - 1, row by row.
     */
    protected void cutAreaEqualPart(int position, int rows, int columns) {
        for (int i = 1; i < rows; i++) {
            addLine(position + i - 1, Line.Direction.HORIZONTAL, 1f / (rows - i + 1));
        }
        // The rows are cut from the last one up, so the positions of the rows above stay put.
        for (int row = rows - 1; row >= 0; row--) {
            int rowPosition = position + row;
            for (int j = 1; j < columns; j++) {
                addLine(rowPosition + j - 1, Line.Direction.VERTICAL, 1f / (columns - j + 1));
            }
        }
    }
}
