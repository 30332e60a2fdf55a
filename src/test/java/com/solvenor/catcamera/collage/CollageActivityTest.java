/*
 * Exercises CollageActivity on a fixed 360x640 dp xhdpi screen with native graphics, so puzzleView
 * can be drawn and read pixel by pixel. Each test opens the screen with solid-color picked images
 * and waits for the progress bar to hide. It then taps pieces or tool buttons through
 * ScreenTestSupport and checks which piece is handled, which panel sits in fragmentContainer, or
 * the colors drawn. Filter tests wait on worker threads through the hidden glSurfaceView. Some
 * tests read the private pieceBitmaps list by reflection, and tests that need remote content start
 * ContentServer and stop it in finally.
 */
package com.solvenor.catcamera.collage;

import static com.solvenor.catcamera.collage.ScreenTestSupport.click;
import static com.solvenor.catcamera.collage.ScreenTestSupport.images;
import static com.solvenor.catcamera.collage.ScreenTestSupport.tap;
import static com.solvenor.catcamera.collage.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ColorPalette;
import app.config.RemoteConfigLoader;
import app.frame.picker.StickerFragment;
import app.puzzle.ImageDetailFragment;
import app.puzzle.PuzzleLayoutAdapter;

import com.catcamera.app.R;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.ShareActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opened as the hubs open it: the picked images in list_image; waits for the pieces. */
    private CollageActivity open(int count) throws Exception {
        return open(images(context, count, Color.RED));
    }

    private CollageActivity open(ArrayList<Image> picked) throws Exception {
        Intent intent = new Intent(context, CollageActivity.class).putParcelableArrayListExtra("list_image", picked);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // The progress bar hides once the pieces are loaded, so returning earlier would leave
        // puzzleView without pieces.
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        return activity;
    }

    private Fragment openTool(CollageActivity activity) {
        // Null when no tool panel is open.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Renders puzzleView into a fresh bitmap of its own size and reads one pixel, in view pixels.
     */
    private int pixel(CollageActivity activity, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(activity.puzzleView.getWidth(), activity.puzzleView.getHeight(),
                Bitmap.Config.ARGB_8888);
        activity.puzzleView.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void opensWithThreeImagesInThreePiecesAndATapOpensThatPiecesTools() throws Exception {
        CollageActivity activity = open(3);
        float width = activity.puzzleView.getWidth();
        float height = activity.puzzleView.getHeight();
        // The collage area is laid out as a square.
        assertTrue(width > 0 && width == height);

        // The default layout for 3: two pieces in the upper row, the third across the lower one.
        tap(activity.puzzleView, width / 4, height * 3 / 4);

        assertEquals(2, activity.puzzleView.getHandlingPiecePosition());
        assertTrue(openTool(activity) instanceof ImageDetailFragment);
        assertEquals(context.getString(R.string.tools), activity.bottomDetailBar.titleView.getText().toString());
    }

    @Test
    public void aLayoutChosenInTheLayoutToolIsApplied() throws Exception {
        CollageActivity activity = open(3);
        // Opened again after another tool: the list is still the one for 3 images.
        click(activity.collageTools.layoutTool);
        // icon_right accepts the panel and closes it; the layout and corner tools are opened in
        // turn before the layout tool is opened again.
        click(activity.bottomDetailBar.findViewById(R.id.icon_right));
        click(activity.collageTools.cornerTool);
        click(activity.bottomDetailBar.findViewById(R.id.icon_right));
        click(activity.collageTools.layoutTool);
        RecyclerView list = openTool(activity).getView().findViewById(R.id.recycler_view);
        // List rows are bound on later frames, so the test waits until row 2 has a view holder
        // before clicking it.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);

        // The third layout: one large piece on top, the other two side by side below it.
        click(((PuzzleLayoutAdapter.PuzzleLayoutViewHolder) list.findViewHolderForAdapterPosition(2)).puzzleView);
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        click(activity.bottomDetailBar.findViewById(R.id.icon_right));
        // A quarter across and 80% down lies in the lower-left piece of the new layout, expected
        // to be position 1.
        tap(activity.puzzleView, activity.puzzleView.getWidth() / 4f, activity.puzzleView.getHeight() * 0.8f);

        assertEquals(1, activity.puzzleView.getHandlingPiecePosition());
    }

    @Test
    public void theBorderAndCornerToolsChangeTheGapAndTheRoundingOfThePieces() throws Exception {
        CollageActivity activity = open(2);
        // Near the top-left corner of the first piece: inside the default border of 10 px.
        assertEquals(Color.WHITE, pixel(activity, 4, 4));

        click(activity.collageTools.borderTool);
        ((SeekBar) openTool(activity).getView().findViewById(R.id.border_seek_bar)).setProgress(0);
        // A border of 0 lets the red photo reach the very corner.
        assertEquals(Color.RED, pixel(activity, 4, 4));

        click(activity.collageTools.cornerTool);
        ((SeekBar) openTool(activity).getView().findViewById(R.id.corner_seek_bar)).setProgress(60);
        assertEquals(Color.WHITE, pixel(activity, 4, 4));
        assertEquals(Color.RED, pixel(activity, 60, 60));
    }

    @Test
    public void oneImageIsShownAsABackgroundAndAShapeAndOnlyTheShapeHasTools() throws Exception {
        CollageActivity activity = open(1);
        assertEquals(View.VISIBLE, activity.singleImageControls.getVisibility());
        assertEquals(View.VISIBLE, activity.collageTools.shapeColorTool.getVisibility());

        // (4, 4) hits the background rather than the shape, and opens no tool.
        tap(activity.puzzleView, 4, 4);
        assertNull(openTool(activity));

        tap(activity.puzzleView, activity.puzzleView.getWidth() / 2f, activity.puzzleView.getHeight() / 2f);
        // The centre hits the shape, which is position 1, and opens the image tools.
        assertEquals(1, activity.puzzleView.getHandlingPiecePosition());
        assertTrue(openTool(activity) instanceof ImageDetailFragment);

        // A flipped photo, then the background's blur slider: the blur is made anew, and shown.
        click(((ImageDetailFragment) openTool(activity)).toolsView.flipHorTool);
        click(activity.bottomDetailBar.findViewById(R.id.icon_right));
        click(activity.collageTools.backgroundTool);
        View panel = openTool(activity).getView();
        Drawable preview = ((ImageView) panel.findViewById(R.id.preview_image)).getDrawable();
        SeekBar blur = panel.findViewById(R.id.opacity_seek_bar);
        // A tap one tenth of the way along the seek bar moves it; the preview drawable must then
        // be a different object.
        tap(blur, blur.getWidth() / 10f, blur.getHeight() / 2f);
        assertNotSame(preview, ((ImageView) panel.findViewById(R.id.preview_image)).getDrawable());
    }

    @Test
    public void theShapeColorStripShowsThePaletteOnceWhenOpenedAgain() throws Exception {
        CollageActivity activity = open(1);
        // Two rounds, with the filter tool in between; the strip must hold exactly the palette's
        // size both times, with no entries added twice.
        for (int i = 0; i < 2; i++) { // another tool in between rebuilds the strip's view
            click(activity.collageTools.shapeColorTool);
            RecyclerView strip = openTool(activity).getView().findViewById(R.id.color_list);
            assertEquals(ColorPalette.getColors().size(), strip.getAdapter().getItemCount());
            click(activity.collageTools.filterTool);
        }
    }

    @Test
    public void aFilterPickedForOneImageRendersBothItsPieces() throws Exception {
        CollageActivity activity = open(1);
        click(activity.collageTools.filterTool);
        RecyclerView list = openTool(activity).getView().findViewById(R.id.filterRecyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);

        // The GL view holds no drawable until a filter has run through it.
        assertNull(activity.glSurfaceView.getDrawable());

        click(list.findViewHolderForAdapterPosition(1).itemView);

        // The pieces went through the hidden GL view one after the other, up to the last one.
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE
                && activity.glSurfaceView.getDrawable() != null);
    }

    @Test
    public void savingOpensTheShareScreenWithTheSavedImage() throws Exception {
        CollageActivity activity = open(2);

        shadowOf(activity).clickMenuItem(R.id.action_save);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("image_path").length() > 0);
    }

    @Test
    public void aPieceDraggedOntoAnotherKeepsItsPhotoThroughFilterAll() throws Exception {
        ArrayList<Image> picked = images(context, 1, Color.RED);
        // Two images, red then blue; ScreenTestSupport gives both id 0, since ids restart with
        // each call.
        picked.addAll(images(context, 1, Color.BLUE));
        CollageActivity activity = open(picked);
        // Opposite corners lie in the two pieces, whichever way the layout splits.
        float first = activity.puzzleView.getWidth() / 4f;
        float second = first * 3;
        tap(activity.puzzleView, first, first);
        // DOWN at the first point, then MOVE and UP at the second, drags the piece selected by the
        // tap onto the other piece; all three events share time 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float at = action == MotionEvent.ACTION_DOWN ? first : second;
            activity.puzzleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0));
        }
        // After the swap the second piece shows red, and it must still show red after the filter
        // is applied to all pieces.
        assertEquals(Color.RED, pixel(activity, (int) second, (int) second));

        click(activity.collageTools.filterTool);
        RecyclerView list = openTool(activity).getView().findViewById(R.id.filterRecyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        click(list.findViewHolderForAdapterPosition(1).itemView);
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE && activity.glSurfaceView.getDrawable() != null);
        assertEquals(Color.RED, pixel(activity, (int) second, (int) second));
    }

    @Test
    public void aSliderChangeDuringAFilterChainLeavesEachPieceItsOwnPicture() throws Exception {
        ArrayList<Image> picked = images(context, 1, Color.RED);
        picked.addAll(images(context, 1, Color.BLUE));
        CollageActivity activity = open(picked);
        // The activity's own list, read live: the loops below detect a new picture by the change
        // in identity of its entries.
        List<Bitmap> pieces = ReflectionHelpers.getField(activity, "pieceBitmaps");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Bitmap shown = pieces.get(0);
        // The first slider change starts a filter chain. Main-looper tasks are run one at a time,
        // at most 250 with 20 ms between them, until piece 0 receives its new picture.
        activity.onIntensityChanged(0.5f);
        for (int i = 0; i < 250 && pieces.get(0) == shown; i++) {
            main.runOneTask();
            Thread.sleep(20);
        }
        // The second piece is rendered, not yet applied, when the slider moves again.
        Thread.sleep(500);
        shown = pieces.get(0);
        Bitmap other = pieces.get(1);
        activity.onIntensityChanged(1.5f);
        Thread.sleep(500);
        // The first picture applied after that is the second piece's, and it goes to that piece.
        for (int i = 0; i < 250 && pieces.get(0) == shown && pieces.get(1) == other; i++) {
            main.runOneTask();
            Thread.sleep(20);
        }
        assertSame(shown, pieces.get(0));
        assertNotSame(other, pieces.get(1));

        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        // Once everything settles, the first piece is still red and the second still blue.
        assertEquals(Color.RED, pieces.get(0).getPixel(0, 0));
        assertEquals(Color.BLUE, pieces.get(1).getPixel(0, 0));
    }

    private static Bitmap shown(ImageView view) {
        // Assumes any drawable is a BitmapDrawable; returns null when nothing is shown.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private void pickOverlay(CollageActivity activity, int position) throws Exception {
        click(activity.collageTools.overlayTool);
        RecyclerView list = openTool(activity).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The change is detected by bitmap identity, so picking an overlay that produced the same
        // bitmap object would time out.
        Bitmap before = shown(activity.overlayImageView);
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_overlay));
        waitFor(() -> shown(activity.overlayImageView) != before);
    }

    @Test
    public void cancelLeavesTheOverlayAcceptedBeforeTheToolOpened() throws Exception {
        RemoteConfigLoader.loadDefaults(context);
        // Remote defaults and the local content server supply the overlay items; stopping in
        // finally keeps the server from leaking into later tests.
        ContentServer.start();
        try {
            CollageActivity activity = open(2);
            pickOverlay(activity, 1);
            Bitmap accepted = shown(activity.overlayImageView);
            // Accepts overlay 1 before the tool is reopened.
            click(activity.bottomDetailBar.findViewById(R.id.icon_right));
            pickOverlay(activity, 0);
            // icon_left cancels, so the overlay must return to the one accepted earlier.
            click(activity.bottomDetailBar.findViewById(R.id.icon_left));
            waitFor(() -> shown(activity.overlayImageView) == accepted);
            // cancelling another tool leaves it shown too
            click(activity.collageTools.filterTool);
            click(activity.bottomDetailBar.findViewById(R.id.icon_left));
            // Cancelling the filter tool leaves the overlay drawn at alpha 100.
            assertEquals(100, activity.overlayImageView.getImageAlpha());
        } finally {
            ContentServer.stop();
        }
    }

    @Test
    public void afterATapOnAnImageStickerTheStickerToolStillOpensItsPanel() throws Exception {
        RemoteConfigLoader.loadDefaults(context);
        CollageActivity activity = open(2);
        click(activity.collageTools.stickerTool);
        RecyclerView stickers = openTool(activity).getView().findViewById(R.id.recycler_sticker);
        waitFor(() -> stickers.findViewHolderForAdapterPosition(0) != null);
        click(stickers.findViewHolderForAdapterPosition(0).itemView);
        // Opening and accepting the layout tool closes the sticker panel before the placed sticker
        // is tapped.
        click(activity.collageTools.layoutTool);
        click(activity.bottomDetailBar.findViewById(R.id.icon_right));

        // The first sticker is expected at the centre of stickerView, so this tap selects it.
        tap(activity.stickerView, activity.stickerView.getWidth() / 2f, activity.stickerView.getHeight() / 2f);
        click(activity.collageTools.stickerTool);
        assertTrue(openTool(activity) instanceof StickerFragment);
    }
}
