/*
 * Arranges the pieces in a near-square grid by first splitting the frame into equal bands and then
 * dividing each band into cells.
 */
package app.camera.core.collage.pattern;

import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

/**
 * Pieces in a grid of equal rows (type 0) or equal columns (type 1). With n pieces the grid has
 * ceil(sqrt(n)) cells across; rows (columns) are filled in turn and the last one takes what is
 * left, so 5 pieces give rows of 3 and 2.
 */
public class PatternLayout extends StraightPuzzleLayout {

    private final int pieceCount;
    private final int patternType;

    public PatternLayout(int pieceCount, int patternType) {
        this.pieceCount = pieceCount;
        this.patternType = patternType;
    }

    public int getPatternType() {
        return patternType;
    }

    @Override
    public void layout() {
        // For 10 pieces across = ceil(3.16) = 4 and lines = (10 + 3) / 4 = 3; with 0 pieces across
        // is 0 and this division throws ArithmeticException.
        int across = (int) Math.ceil(Math.sqrt(pieceCount));
        int lines = (pieceCount + across - 1) / across;
        if (patternType == 0) {
            cutAreaEqualPart(0, lines, 1);
        } else {
            cutAreaEqualPart(0, 1, lines);
        }
        // From the last row (column) up, so the positions of those before it stay put.
        for (int i = lines - 1; i >= 0; i--) {
            // Only the last band can be short: for 10 pieces the loop gives 2, 4 and 4 cells for i
            // = 2, 1 and 0.
            int cells = Math.min(across, pieceCount - i * across);
            if (patternType == 0) {
                cutAreaEqualPart(i, 1, cells);
            } else {
                cutAreaEqualPart(i, cells, 1);
            }
        }
    }
}
