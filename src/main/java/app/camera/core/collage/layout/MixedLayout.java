/*
 * Splits the collage frame into one large area and a strip, using the count and type fixed at
 * construction.
 */
package app.camera.core.collage.layout;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

/**
 * One large piece and the others in a strip beside it (3 pieces or more). Type 0: the large piece
 * on top (60 % of the height), the others side by side below it. Type 1: the large piece on the
 * left (60 % of the width), the others stacked on the right.
 */
public class MixedLayout extends StraightPuzzleLayout {

    private final int pieceCount;
    private final int mixedType;

    public MixedLayout(int pieceCount, int mixedType) {
        this.pieceCount = pieceCount;
        this.mixedType = mixedType;
    }

    public int getMixedType() {
        return mixedType;
    }

    @Override
    public void layout() {
        // Any non-zero mixedType takes the else branch. In both branches area 0 is left whole as
        // the large piece and only area 1 is cut, for pieceCount - 1 pieces, so 4 pieces give a
        // strip of 3.
        if (mixedType == 0) {
            addLine(0, Line.Direction.HORIZONTAL, 0.6f);
            cutAreaEqualPart(1, 1, pieceCount - 1);
        } else {
            addLine(0, Line.Direction.VERTICAL, 0.6f);
            cutAreaEqualPart(1, pieceCount - 1, 1);
        }
    }
}
