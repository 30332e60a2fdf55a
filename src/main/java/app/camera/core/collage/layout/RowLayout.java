/*
 * Splits the collage frame into rows from the piece count and type given at construction.
 */
package app.camera.core.collage.layout;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

/**
 * Pieces one above the other in rows. Type 0: one row per piece, all of the same height. Type 1:
 * two rows, the top one holding the first half of the pieces (one more when the count is odd)
 * side by side, the bottom one the rest; with 2 pieces the top row takes two thirds of the height.
 */
public class RowLayout extends StraightPuzzleLayout {

    private final int pieceCount;
    private final int rowType;

    public RowLayout(int pieceCount, int rowType) {
        this.pieceCount = pieceCount;
        this.rowType = rowType;
    }

    public int getRowType() {
        return rowType;
    }

    @Override
    public void layout() {
        if (rowType == 0) {
            cutAreaEqualPart(0, pieceCount, 1);
            return;
        }
        // Any non-zero rowType takes this path. For 3 pieces top = (3 + 1) / 2 = 2, so the bottom
        // area is cut for 1; for 2 pieces top is 1 and the line sits at 2/3.
        int top = (pieceCount + 1) / 2;
        addLine(0, Line.Direction.HORIZONTAL, pieceCount == 2 ? 2f / 3 : 0.5f);
        // Area 1 is cut before area 0, so index 0 still names the top area when its turn comes.
        cutAreaEqualPart(1, 1, pieceCount - top);
        cutAreaEqualPart(0, 1, top);
    }
}
