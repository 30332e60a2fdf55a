/*
 * Stand-in for the unserved puzzle/collage-view library (com.xiaopo.flying.puzzle), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * One cell of a PuzzleLayout, into which PuzzleView draws one piece. Rectangular cells are
 * straight.StraightArea; other outlines (the app's shape/* areas of the single-image theme
 * layouts) implement this interface with their own path.
 *
 * The padding is the area's own inset: for a shape area it is the shape padding, and the ring
 * between the outline at padding 0 and the padded outline is where PuzzleView draws the shape
 * border.
 */
public interface Area {

    /** The box of the (padded) area, in view coordinates. */
    RectF getBounds();

    /** The (padded) outline; PuzzleView clips the piece to it. */
    Path getPath();

    boolean contains(float x, float y);

    float getPadding();

    void setPadding(float padding);
}
