/*
 * Draws two parallel lines, then cuts only the two outer areas into the small pieces, leaving the
 * middle one whole.
 */
package app.camera.core.collage.template;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

/**
 * A large piece between two bands of small ones (3 pieces or more). Type 0: bands above and below
 * (a quarter of the height each), the large piece across the middle half. Type 1: the same turned
 * sideways, bands on the left and right. The first band holds half of the small pieces (rounded
 * down), the second the rest.
 */
public class TemplateLayout extends StraightPuzzleLayout {

    private final int pieceCount;
    private final int templateType;

    public TemplateLayout(int pieceCount, int templateType) {
        this.pieceCount = pieceCount;
        this.templateType = templateType;
    }

    public int getTemplateType() {
        return templateType;
    }

    @Override
    public void layout() {
        // The large piece accounts for one of pieceCount; for 5 pieces first = 2 and second = 2,
        // for 4 pieces first = 1 and second = 2.
        int first = (pieceCount - 1) / 2;
        int second = pieceCount - 1 - first;
        Line.Direction direction = templateType == 0 ? Line.Direction.HORIZONTAL : Line.Direction.VERTICAL;
        addLine(0, direction, 0.25f);
        // This line cuts area 1, the remaining three quarters, at 2/3, so the middle gets 0.75 ×
        // 2/3 = 0.5 of the frame and area 2 the last quarter.
        addLine(1, direction, 2f / 3);
        if (templateType == 0) {
            cutAreaEqualPart(2, 1, second);
            cutAreaEqualPart(0, 1, first);
        } else {
            cutAreaEqualPart(2, second, 1);
            cutAreaEqualPart(0, first, 1);
        }
    }
}
