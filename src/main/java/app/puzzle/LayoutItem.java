/*
 * Pairs a puzzle layout with a changeable selected flag that PuzzleLayoutAdapter reads to colour a
 * cell and updates when a cell is chosen.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class LayoutItem {
    private PuzzleLayout layout;
    private boolean     selected;

    public LayoutItem(PuzzleLayout puzzleLayout, boolean isSelect) {
        this.layout   = puzzleLayout;
        this.selected = isSelect;
    }

    public PuzzleLayout getLayout() {
        return layout;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLayout(PuzzleLayout layout) {
        this.layout = layout;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
