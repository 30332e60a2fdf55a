/*
 * Stand-in for the unserved puzzle/collage-view library (com.xiaopo.flying.puzzle), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.puzzle;

import android.graphics.PointF;

/**
 * A dividing line of a layout, from start to end in view coordinates. PuzzleView draws the lines
 * of its layout when setNeedDrawLine(true) is set. Direction names the way a straight layout cuts
 * an area (straight.StraightPuzzleLayout.addLine).
 */
public class Line {

    public enum Direction {
        HORIZONTAL, VERTICAL
    }

    private final PointF start;
    private final PointF end;

    public Line(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }
}
