/*
 * Builds the list of candidate collage layouts for a number of photos, choosing the layout
 * families and their variant numbers by that count. Every call returns new layout objects.
 */
package app.puzzle;

import app.camera.core.collage.layout.ColumnLayout;
import app.camera.core.collage.layout.MixedLayout;
import app.camera.core.collage.layout.RowLayout;
import app.camera.core.collage.pattern.PatternLayout;
import app.camera.core.collage.template.TemplateLayout;

import com.catcamera.app.collage.theme.ThemeLayout;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/** The collage layouts on offer for a number of images. */
public class PuzzleUtils {

    /**
     * New layouts with pieceCount areas, the default one first. For 1 image: the theme layouts
     * (a background and a shape, 2 areas each). Counts outside 1..9 give an empty list.
     */
    public static List<PuzzleLayout> getLayoutsByPieceCount(int pieceCount) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        if (pieceCount == 1) {
            // THEME_COUNT is 6, so one image gives six theme layouts, types 0 to 5.
            for (int type = 0; type < ThemeLayout.THEME_COUNT; type++) {
                layouts.add(createThemeLayout(type));
            }
        } else if (pieceCount == 2) {
            // Two images give four layouts: a column and a row, each in variants 0 and 1.
            layouts.add(new ColumnLayout(2, 0));
            layouts.add(new RowLayout(2, 0));
            layouts.add(new ColumnLayout(2, 1));
            layouts.add(new RowLayout(2, 1));
        } else if (pieceCount >= 3 && pieceCount <= 9) {
            // For example, 5 images give six layouts (pattern, mixed and template, two variants
            // each). 4 images give seven: pattern 0 only, both mixed, both template, then a column
            // and a row.
            layouts.add(new PatternLayout(pieceCount, 0));
            // A square grid looks the same either way round.
            if (pieceCount != 4 && pieceCount != 9) {
                layouts.add(new PatternLayout(pieceCount, 1));
            }
            layouts.add(new MixedLayout(pieceCount, 0));
            layouts.add(new MixedLayout(pieceCount, 1));
            layouts.add(new TemplateLayout(pieceCount, 0));
            layouts.add(new TemplateLayout(pieceCount, 1));
            // Plain columns and rows are offered only for up to four pieces.
            if (pieceCount <= 4) {
                layouts.add(new ColumnLayout(pieceCount, 0));
                layouts.add(new RowLayout(pieceCount, 0));
            }
        }
        return layouts;
    }

    /**
     * This is public so a single theme layout can be built for a type, the same way the list
     * builds them.
     */
    public static PuzzleLayout createThemeLayout(int type) {
        return new ThemeLayout(type);
    }
}
