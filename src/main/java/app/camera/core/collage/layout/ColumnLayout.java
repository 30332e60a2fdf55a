/*
 * Splits the collage frame into columns from the piece count and type given at construction.
 */
package app.camera.core.collage.layout;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

/**
 * Pieces side by side in columns. Type 0: one column per piece, all of the same width. Type 1:
 * two columns, the left one holding the first half of the pieces (one more when the count is
 * odd) stacked in equal rows, the right one the rest; with 2 pieces the left column takes two
 * thirds of the width.
 */
public class ColumnLayout extends StraightPuzzleLayout {

    private final int pieceCount;
    private final int columnType;

    public ColumnLayout(int pieceCount, int columnType) {
        this.pieceCount = pieceCount;
        this.columnType = columnType;
    }

    public int getColumnType() {
        return columnType;
    }

    @Override
    public void layout() {
        if (columnType == 0) {
            cutAreaEqualPart(0, 1, pieceCount);
            return;
        }
        // Any non-zero columnType takes this path. For 5 pieces left = (5 + 1) / 2 = 3, so the
        // right area is cut for 2; for 2 pieces left is 1 and the dividing line sits at 2/3.
        int left = (pieceCount + 1) / 2;
        addLine(0, Line.Direction.VERTICAL, pieceCount == 2 ? 2f / 3 : 0.5f);
        // Area 1 is cut before area 0, so index 0 still names the left area when its turn comes.
        cutAreaEqualPart(1, pieceCount - left, 1);
        cutAreaEqualPart(0, left, 1);
    }
}
