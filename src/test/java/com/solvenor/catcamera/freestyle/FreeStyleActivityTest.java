/*
 * Exercises the free-style collage screen with native Robolectric graphics on a fixed 360x640 dp
 * screen, so bitmaps hold real pixels and cards get real sizes. Each test opens the screen with
 * images from the shared support helpers, passed in list_image. It waits until every card exists
 * and the first one is laid out, then drives the screen with taps, tool clicks and simulated
 * results. Checks cover card placement, selection and removal, the add-more and save flows, how a
 * card's effect and crop follow it, and filter passes that run on worker threads and post bitmaps
 * back to the main looper.
 */
package com.solvenor.catcamera.freestyle;

import static com.solvenor.catcamera.collage.ScreenTestSupport.click;
import static com.solvenor.catcamera.collage.ScreenTestSupport.images;
import static com.solvenor.catcamera.collage.ScreenTestSupport.tap;
import static com.solvenor.catcamera.collage.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.SeekBar;

import app.config.PointLayout;
import app.editor.panel.FilterFragment;
import app.editor.panel.ToolsFragment;
import app.frame.picker.StickerFragment;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.prineto.android.collageviews.CardView;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.xiaopo.flying.sticker.DrawableSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FreeStyleActivityTest {
    /**
     * The application context; the helper images and the activity intent are built with it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opened as the hubs open it: the picked images in list_image; waits for the cards. */
    private FreeStyleActivity open(ArrayList<Image> picked) throws Exception {
        Intent intent = new Intent(context, FreeStyleActivity.class).putParcelableArrayListExtra("list_image", picked);
        FreeStyleActivity activity = Robolectric.buildActivity(FreeStyleActivity.class, intent).setup().get();
        // Cards are added asynchronously, so open waits for the full count and for the first card
        // to have a width before any test taps or measures.
        waitFor(() -> activity.collageView.getCount() == picked.size()
                && activity.collageView.getChildAt(0).getWidth() > 0);
        return activity;
    }

    private FreeStyleActivity open(int count) throws Exception {
        return open(images(context, count, Color.BLUE));
    }

    /** Taps the card at position and returns the per-image tools it opens. */
    private ImageDetailToolsView selectCard(FreeStyleActivity activity, int position) {
        View card = activity.collageView.getChildAt(position);
        // Taps at three quarters of the width and height, away from the top-left corner where a
        // selected card draws its remove button.
        tap(card, card.getWidth() * 0.75f, card.getHeight() * 0.75f);
        // The tools fragment sits in fragment_container; its toolsView holds the per-image tool
        // buttons.
        return ((ToolsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).toolsView;
    }

    @Test
    public void opensWithOneCardPerImageCentredOnItsPoint() throws Exception {
        FreeStyleActivity activity = open(3);
        List<Pair<Float, Float>> points = PointLayout.createPointsForCount(3);
        for (int i = 0; i < 3; i++) {
            CardView card = (CardView) activity.collageView.getChildAt(i);
            // Points are fractions of the collage size: the point's x times the collage width must
            // match the card's horizontal centre within one pixel, and likewise y with the height.
            assertEquals(points.get(i).first * activity.collageView.getWidth(), card.getLeft() + card.getWidth() / 2f, 1f);
            assertEquals(points.get(i).second * activity.collageView.getHeight(), card.getTop() + card.getHeight() / 2f, 1f);
        }
    }

    @Test
    public void aTapSelectsACardAndItsRemoveButtonRemovesIt() throws Exception {
        ArrayList<Image> picked = images(context, 3, Color.BLUE);
        FreeStyleActivity activity = open(picked);
        CardView card = (CardView) activity.collageView.getChildAt(1);

        tap(card, card.getWidth() * 0.75f, card.getHeight() * 0.75f);
        // The tapped card is selected by its index, and the tools fragment opens.
        assertEquals(1, activity.collageView.getSelectedPosition());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ToolsFragment);

        // Drawn selected, the card shows the red remove button in its top-left corner.
        card.draw(new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888)));
        // A tap at 20,20 lands on that button: the count drops to two and the selection is cleared
        // to -1.
        tap(card, 20, 20);
        assertEquals(2, activity.collageView.getCount());
        assertEquals(-1, activity.collageView.getSelectedPosition());

        // The card now second is the third picture: its tools work on that picture's file.
        CardView third = (CardView) activity.collageView.getChildAt(1);
        tap(third, third.getWidth() * 0.75f, third.getHeight() * 0.75f);
        click(((ToolsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .toolsView.cropTool);
        // Crop starts with the third picked file, so removal shifted the cards without mixing up
        // their files.
        assertEquals(picked.get(2).path, shadowOf(activity).getNextStartedActivity().getStringExtra("image_path"));
    }

    @Test
    public void addMoreAsksThePickerForWhatIsLeftOfNineAndAddsThePickedCards() throws Exception {
        FreeStyleActivity activity = open(3);

        // A cancelled picker leaves Add more working.
        click(activity.toolsView.addMoreTool);
        // The cancel answers the plain started intent; a second tap must still start the picker
        // afterward.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(activity.toolsView.addMoreTool);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("type", -1));
        // Three cards are open, so the picker is asked for at most 6 more, keeping the total
        // within nine.
        assertEquals(6, pick.getIntExtra("limit", -1));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("images", images(context, 2, Color.GREEN)));
        // Two picked images give five cards once they have loaded.
        waitFor(() -> activity.collageView.getCount() == 5);
    }

    @Test
    public void savingOpensTheShareScreenWithTheSavedImage() throws Exception {
        FreeStyleActivity activity = open(2);

        // clickMenuItem runs the save action the way a toolbar tap would.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("image_path").length() > 0);
    }

    @Test
    public void aCardKeepsItsEffectThroughToTopAndASecondCropStartsFromTheFirst() throws Exception {
        ArrayList<Image> picked = images(context, 2, Color.BLUE);
        String cropped = images(context, 1, Color.GREEN).get(0).path;
        FreeStyleActivity activity = open(picked);
        ImageDetailToolsView tools = selectCard(activity, 0);
        click(tools.effectTool);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("effect_file", picked.get(0).path).putExtra("config_key", "@effect"));

        // The card is moved to the top before cropping, and neither step may drop its effect.
        click(tools.toTopTool);
        click(tools.cropTool);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("crop_file_path", cropped));
        // After the crop result loads, the renderer's filterConfig holds the card's effect again,
        // so the effect stayed with the card.
        waitFor(() -> "@effect".equals(ReflectionHelpers.getField(activity.glSurfaceView, "filterConfig")));

        click(tools.cropTool);
        // A second crop must start from the first crop's output, not from the picked picture.
        assertEquals(cropped, shadowOf(activity).getNextStartedActivity().getStringExtra("image_path"));
    }

    @Test
    public void aFilterPassKeepsTheFlipsAndTakesTheSliderIntensity() throws Exception {
        // Red, blue / green, white quarters: flipped both ways, white is top-left.
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.WHITE};
        int[] pixels = new int[400];
        // Index i is column i % 20 and row i / 20 of a 20x20 picture; i % 20 / 10 is 1 on the
        // right half and i / 200 * 2 is 2 on the bottom half. For i = 215 (column 15, row 10) that
        // gives 1 + 2 = 3, white, the bottom-right quarter.
        for (int i = 0; i < 400; i++) pixels[i] = colors[i % 20 / 10 + i / 200 * 2];
        File file = new File(context.getFilesDir(), "quarters.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FreeStyleActivity activity = open(new ArrayList<>(List.of(new Image(0, file.getName(), file.getPath(), true))));
        ImageDetailToolsView tools = selectCard(activity, 0);
        click(tools.flipHorTool);
        // Both flips move the white quarter to the top-left, and the filter pass must keep it
        // there.
        click(tools.flipVerTool);

        click(activity.toolsView.filterTool);
        SeekBar slider = ((FilterFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).intensitySeekBar;
        slider.setProgress(150);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand to
        // start the pass.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // The progress bar is hidden again once the filter pass ends.
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals(Color.WHITE, ((CardView) activity.collageView.getChildAt(0)).getBitmap().getPixel(0, 0));
        // Progress 150 reaches the renderer as intensity 1.5.
        assertEquals(1.5f, ReflectionHelpers.getField(activity.glSurfaceView, "filterIntensity"), 0f);
    }

    @Test
    public void aSliderChangeDuringAFilterPassLeavesEachCardItsOwnPicture() throws Exception {
        ArrayList<Image> picked = images(context, 1, Color.RED);
        picked.addAll(images(context, 1, Color.GREEN));
        FreeStyleActivity activity = open(picked);
        CardView first = (CardView) activity.collageView.getChildAt(0);
        CardView second = (CardView) activity.collageView.getChildAt(1);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Bitmap shown = first.getBitmap();
        // Starts the first pass directly, then runs main tasks one at a time until the first card
        // gets a new bitmap, for up to 250 rounds of 20 ms.
        activity.onIntensityChanged(0.5f);
        for (int i = 0; i < 250 && first.getBitmap() == shown; i++) {
            main.runOneTask();
            Thread.sleep(20);
        }
        // The second card is rendered, not yet applied, when the slider moves again.
        Thread.sleep(500);
        shown = first.getBitmap();
        Bitmap other = second.getBitmap();
        // The second pass starts while the first pass's picture for the second card is still
        // waiting on the main looper.
        activity.onIntensityChanged(1.5f);
        Thread.sleep(500);
        // The first picture applied after that is the second card's, and it goes to that card.
        for (int i = 0; i < 250 && first.getBitmap() == shown && second.getBitmap() == other; i++) {
            main.runOneTask();
            Thread.sleep(20);
        }
        // The first card keeps its bitmap and the second gets a new one, so the late picture went
        // to its own card.
        assertSame(shown, first.getBitmap());
        assertNotSame(other, second.getBitmap());

        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        // Once all passes finish, each card still shows its own colour at its corner.
        assertEquals(Color.RED, first.getBitmap().getPixel(0, 0));
        assertEquals(Color.GREEN, second.getBitmap().getPixel(0, 0));
    }

    @Test
    public void afterATapOnAnImageStickerTheStickerToolOpensItsPanel() throws Exception {
        FreeStyleActivity activity = open(1);
        // A 100x100 bitmap sticker is added in code instead of through the sticker panel.
        activity.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))));
        // The tap at the sticker view's centre comes before the tool click, which then must open
        // the sticker panel.
        tap(activity.stickerView, activity.stickerView.getWidth() / 2f, activity.stickerView.getHeight() / 2f);

        click(activity.toolsView.stickerTool);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StickerFragment);
    }
}
