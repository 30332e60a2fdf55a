/*
 * Checks the layouts PuzzleUtils offers for each image count, using native graphics so Path and
 * RectF math is real. For 2 to 9 images, every layout must split a 360 square into exactly that
 * many areas that add up to the whole. For one image the layouts are ThemeLayouts with a
 * full-frame background area plus a shape area; their type, ratio, copying and clip path are
 * checked. The last test checks that PuzzleLayoutFragment's adapter count changes only when the
 * main thread runs.
 */
package app.puzzle;

import static com.solvenor.catcamera.collage.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.catcamera.app.collage.theme.ThemeLayout;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import shape.BaseShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleUtilsTest {

    @Test
    public void everyLayoutForNImagesTilesTheFrameWithNPieces() {
        for (int n = 2; n <= 9; n++) {
            List<PuzzleLayout> layouts = PuzzleUtils.getLayoutsByPieceCount(n);
            assertFalse(layouts.isEmpty());
            for (PuzzleLayout layout : layouts) {
                layout.setOuterBounds(new RectF(0, 0, 360, 360));
                assertEquals(n, layout.getAreaCount());
                // Sums width times height of each area's bounding box; with no overlap and no gap
                // the total is 360 * 360 = 129600, allowed to differ by 1 for float rounding.
                float covered = 0;
                for (int i = 0; i < n; i++) {
                    RectF bounds = layout.getArea(i).getBounds();
                    covered += bounds.width() * bounds.height();
                }
                assertEquals(360f * 360f, covered, 1f);
            }
        }
    }

    @Test
    public void oneImageGetsThemeLayoutsOfBackgroundAndShapeThatReportTheirType() {
        List<PuzzleLayout> layouts = PuzzleUtils.getLayoutsByPieceCount(1);
        assertTrue(layouts.size() > 1);
        for (int type = 0; type < layouts.size(); type++) {
            // Each layout's position in the list is expected to equal its pattern type.
            ThemeLayout layout = (ThemeLayout) layouts.get(type);
            layout.setOuterBounds(new RectF(0, 0, 400, 400));
            assertEquals(2, layout.getAreaCount());
            // Area 0 is the background and covers the whole outer bounds.
            assertEquals(new RectF(0, 0, 400, 400), layout.getArea(0).getBounds());
            // The layout list reports this type, and the collage rebuilds the theme from it.
            assertEquals(type, layout.getPatternType());
            // At ratio 0.5 in a 400-wide frame the rebuilt shape is at most 200 wide and still
            // contains the centre point (200, 200).
            layout.setRatio(0.5f);
            layout.rebuildLayout();
            assertTrue(layout.getArea(1).getBounds().width() <= 200f);
            assertTrue(layout.getArea(1).contains(200f, 200f));
        }
    }

    @Test
    public void aCopiedShapeHasItsSourcesOutlineAndAClipPathIsCutOut() throws Exception {
        for (PuzzleLayout puzzleLayout : PuzzleUtils.getLayoutsByPieceCount(1)) {
            ThemeLayout layout = (ThemeLayout) puzzleLayout;
            layout.setOuterBounds(new RectF(0, 0, 400, 400));
            // Padding is set before taking area 1, so the outline compared below includes it.
            layout.setShapePadding(10);
            BaseShape shape = (BaseShape) layout.getArea(1);
            // Calls the class's copy constructor, the one taking an instance of its own class, by
            // reflection, so every shape class in the list is covered.
            BaseShape copy = shape.getClass().getConstructor(shape.getClass()).newInstance(shape);
            RectF outline = new RectF();
            RectF copied = new RectF();
            shape.getPath().computeBounds(outline, true);
            copy.getPath().computeBounds(copied, true);
            assertEquals(outline, copied);
            // Just inside the box's corner, which the rounded square leaves out.
            assertEquals(shape.contains(outline.left + 3, outline.top + 3), copy.contains(outline.left + 3, outline.top + 3));

            // A hole of radius 20 at the centre: (200, 200) is inside it and must be excluded,
            // while (150, 230), about 58 from the centre, stays in the shape.
            Path hole = new Path();
            hole.addCircle(200, 200, 20, Path.Direction.CW);
            shape.setClipPath(hole);
            assertFalse(shape.contains(200, 200));
            assertTrue(shape.contains(150, 230));
        }
    }

    @Test
    public void theLayoutListChangesOnlyWithTheNotifyOnTheMainThread() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PuzzleLayoutFragment fragment = PuzzleLayoutFragment.newInstance(2);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView.Adapter<?> adapter = fragment.recyclerView.getAdapter();
        // The layouts are built by now; the list being laid out must not have changed under it.
        Thread.sleep(500);
        // The count is still 0 because the main looper has not run since the commit.
        assertEquals(0, adapter.getItemCount());
        int count = PuzzleUtils.getLayoutsByPieceCount(2).size();
        // waitFor then waits until the count equals the number of two-image layouts.
        waitFor(() -> adapter.getItemCount() == count);
    }
}
