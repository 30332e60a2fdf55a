/*
 * Drives the frame editor under Robolectric. Each test opens it with the first frame of the first
 * frame type parsed from the default config JSON, sent in the intent the way the frames list sends
 * it, and waits until the frame image has a drawable. Tests then act through views, the toolbar
 * menu, the shadow activity's recorded intents and simulated picker results. They check the
 * layers, the intents sent onward and the files written. Downloads and decodes finish off the main
 * thread, so every check that follows one goes through await, which pumps the main looper until
 * the condition holds.
 */
package com.solvenor.catcamera.frame;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppPrefs;
import app.frame.picker.OverlayAdapter;
import app.config.RemoteConfigLoader;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.elrelin.neonphotoeffect.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prineto.android.collageviews.CollageView;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.FrameType;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FrameEditActivityTest {
    /**
     * Built again for every test by setUp; all helpers read views and shadows from this instance.
     */
    private FrameEditActivity activity;
    /**
     * The frame sent in the intent; the download test looks for a file with its name in the
     * activity's files directory.
     */
    private Frame frame;

    /** Runs the main looper until the condition holds: downloads and decodes finish on worker threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times with a 10 ms sleep, so a condition gets roughly five seconds.
        // Each round first idles the main looper so that results posted by worker threads are
        // delivered before the next check.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails the test here instead of letting it
        // go on with stale state.
        assertTrue(condition.call());
    }

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, since setUp's last step already waits on the frame
        // image.
        ContentServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Loaded before AppPrefs.getFrameJson is read two lines below.
        RemoteConfigLoader.loadDefaults(app);
        // Granted before the activity starts, so reading picked pictures does not wait on a
        // permission grant.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<FrameType> frameTypes = new Gson().fromJson(AppPrefs.getFrameJson(), new TypeToken<List<FrameType>>() {
        }.getType());
        // Both get(0) calls throw if the parsed list has no frame types or the first type has no
        // frames.
        frame = frameTypes.get(0).getList().get(0);
        // as FramesActivity.onFrameClick sends it
        Intent intent = new Intent(app, FrameEditActivity.class).putExtra("frame_key", frame);
        // setup() takes the activity through create, start and resume, so its views exist when
        // await starts polling.
        activity = Robolectric.buildActivity(FrameEditActivity.class, intent).setup().get();
        ImageView frameImage = activity.findViewById(R.id.img_frame);
        // Every test starts only after the frame image is shown.
        await(() -> frameImage.getDrawable() != null);
    }

    @After
    public void tearDown() {
        ContentServer.stop();
        // FileProvider keeps its roots, resolved in this test's data dir, for the whole process.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Answers the album picker the screen has just opened with one picture. */
    private String pick(String content) throws Exception {
        // Consumes the next recorded for-result start, so each pick must follow exactly one picker
        // launch.
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(1, album.intent.getIntExtra("type", 0));
        // Copies the picture into the cache directory under its own file name, so the returned
        // path is the one the screen keeps and later hands to the effect and crop tools.
        File picture = new File(activity.getCacheDir(), new File(content).getName());
        Files.copy(new File("src/test/resources/content/" + content).toPath(), picture.toPath());
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, picture.getName(), picture.getPath(), true));
        // The result is sent for the same intent that started the picker, so it reaches the
        // request that opened it; the images extra carries the one picked picture.
        shadowOf(activity).receiveResult(album.intent, RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        return picture.getPath();
    }

    private String addPhoto() throws Exception {
        activity.findViewById(R.id.btn_add_photo).performClick();
        String path = pick("backgrounds/bg_teal_1.png");
        CollageView collage = activity.findViewById(R.id.collage_view);
        // The picked picture loads asynchronously; the collage holding one card marks the load as
        // done.
        await(() -> collage.getCount() == 1);
        return path;
    }

    private Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private MenuItem saveItem() {
        return toolbarMenu().findItem(R.id.action_save);
    }

    private Fragment panel() {
        // Idling first commits pending fragment transactions, so the lookup sees the panel that a
        // tool tap has just opened.
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View item(Fragment panel, int list, int position, int view) throws Exception {
        RecyclerView recycler = panel.requireView().findViewById(list);
        // Waits until the list has laid out a child past position, because the adapter fills
        // asynchronously and getChildAt returns null before then.
        await(() -> recycler.getChildCount() > position);
        // Picks the row by its index among the attached children, then the view with the given id
        // inside that row.
        return recycler.getChildAt(position).findViewById(view);
    }

    @Test
    public void downloadsTheFrameItIsGivenAndShowsItSizedToTheFrame() {
        File frameFile = new File(activity.getFilesDir(), frame.getName());
        // After setUp's wait, the frame file exists in the files directory under the frame's name.
        assertTrue(frameFile.isFile());
        View capture = activity.findViewById(R.id.capture_container);
        // the 96x96 frame fits the measured area as a square
        assertEquals(capture.getLayoutParams().width, capture.getLayoutParams().height);
        // With no photo yet, the add-photo button shows and the save action is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_add_photo).getVisibility());
        assertFalse(saveItem().isVisible());
    }

    @Test
    public void aPickedPhotoBecomesTheCardUnderTheFrameAndSaveAppears() throws Exception {
        addPhoto();
        // Once one card exists, the add-photo button leaves the layout and the save action shows.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_photo).getVisibility());
        assertTrue(saveItem().isVisible());
    }

    @Test
    public void theFrameOverlayAndBackgroundToolsApplyToTheirLayers() throws Exception {
        ImageView frameImage = activity.findViewById(R.id.img_frame);
        activity.findViewById(R.id.photo_frames_tool).performClick();
        Fragment frames = panel();
        ((SeekBar) frames.requireView().findViewById(R.id.seek_bar)).setProgress(120);
        // The frame panel slider maps straight to the frame image alpha: progress 120 gives alpha
        // 120.
        assertEquals(120, frameImage.getImageAlpha());
        Drawable shown = frameImage.getDrawable();
        // Choosing the first frame in the panel list loads a new drawable asynchronously, so the
        // test waits for the drawable to change, not just to exist.
        item(frames, R.id.frame_list, 0, R.id.frame_thumbnail).performClick();
        await(() -> frameImage.getDrawable() != shown);

        ImageView overlay = activity.findViewById(R.id.img_overlay);
        activity.findViewById(R.id.filter_tool).performClick();
        // The overlay at index 1 is applied at alpha 100 without any slider being moved.
        item(panel(), R.id.recycler_view, 1, R.id.img_overlay).performClick();
        await(() -> overlay.getDrawable() != null);
        assertEquals(100, overlay.getImageAlpha());

        ImageView background = activity.findViewById(R.id.img_background);
        activity.findViewById(R.id.background_tool).performClick();
        View color = item(panel(), R.id.color_list, 2, R.id.item_image);
        color.performClick();
        // The tapped colour cell's background colour becomes the background layer's colour; both
        // are read back as ColorDrawables.
        assertEquals(((ColorDrawable) color.getBackground()).getColor(), ((ColorDrawable) background.getBackground()).getColor());
        // icon_right closes the panel and keeps the choice; the idle runs that transaction so
        // nothing is left pending when the test ends.
        activity.findViewById(R.id.icon_right).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void anOverlayTappedBeforeItsReplacedListIsLaidOutPicksNothing() throws Exception {
        activity.findViewById(R.id.filter_tool).performClick();
        Fragment overlays = panel();
        // The row view is fetched before the list is replaced, so it is still attached but stale
        // when it is clicked.
        View thumb = item(overlays, R.id.recycler_view, 1, R.id.img_overlay);
        OverlayAdapter adapter = (OverlayAdapter) ((RecyclerView) overlays.requireView().findViewById(R.id.recycler_view)).getAdapter();
        // as the cached list arrives: until the next layout the rows have no position (-1)
        adapter.replaceOverlays(new ArrayList<>(adapter.getOverlays()));
        thumb.performClick();
        // The stale tap must load no overlay, so the overlay image stays empty.
        assertNull(((ImageView) activity.findViewById(R.id.img_overlay)).getDrawable());
    }

    @Test
    public void savingOpensTheShareScreenWithTheSavedPicture() throws Exception {
        addPhoto();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Writes to image row 1 in MediaStore are captured in memory, so the test can check that
        // bytes were saved there.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), jpeg);

        // Runs the save action the way a tap on the toolbar item would.
        toolbarMenu().performIdentifierAction(R.id.action_save, 0);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the MediaStore row's content URI as a string, not a file path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", share.getStringExtra("image_path"));
        assertTrue(jpeg.size() > 0);
    }

    @Test
    public void backClosesTheOpenPanelThenAsksBeforeDiscardingAnUnsavedPicture() throws Exception {
        addPhoto();
        // Adding a photo leaves a panel open, which the first back press must close.
        assertNotNull(panel());
        activity.onBackPressed();
        // The first back only closes the panel: no discard dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        activity.onBackPressed();
        // The second back asks first, because an unsaved picture exists, and the activity keeps
        // running until the dialog is answered.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The negative button discards the picture; the activity is finishing once the main looper
        // has run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Taps the photo card, which opens the photo tools. */
    private Fragment tapCard() {
        // The photo card is the collage's first child.
        View card = ((CollageView) activity.findViewById(R.id.collage_view)).getChildAt(0);
        float x = card.getWidth() / 2f;
        float y = card.getHeight() / 2f;
        // A down and an up at the card centre with equal times form a tap; panel() then idles so
        // the photo tools panel it opens is committed.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return panel();
    }

    private String effectInput() {
        tapCard().requireView().findViewById(R.id.effect_tool).performClick();
        // The effect screen is started with a plain start, not for a result, so it is read from
        // the started-activity queue.
        Intent effect = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        // Returns the file the photo tools currently work on, which the tests compare with the
        // picked and flipped paths.
        return effect.getStringExtra("image_path");
    }

    @Test
    public void aGalleryBackgroundOrACancelledOneLeavesThePhotoToolsOnThePhoto() throws Exception {
        String photo = addPhoto();
        // the background panel's gallery button: the pick becomes the background, not the photo
        activity.findViewById(R.id.background_tool).performClick();
        panel().requireView().findViewById(R.id.close_button).performClick();
        pick("backgrounds/bg_teal_2.png");
        ImageView background = activity.findViewById(R.id.img_background);
        await(() -> background.getDrawable() != null);
        // Accepting the background closes its panel before the card is tapped.
        activity.findViewById(R.id.icon_right).performClick();
        // The photo tools still work on the first photo, not on the background picture.
        assertEquals(photo, effectInput());

        // a cancelled background pick, then the card's change photo tool: that pick is the new photo
        activity.findViewById(R.id.background_tool).performClick();
        panel().requireView().findViewById(R.id.close_button).performClick();
        // Answers the picker that the background panel opened with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
        activity.findViewById(R.id.icon_right).performClick();
        tapCard().requireView().findViewById(R.id.change_photo_tool).performClick();
        // change_photo_tool opens the picker again; after the cancelled background pick, this
        // answer goes to the photo.
        String newPhoto = pick("backgrounds/bg_teal_3.png");
        assertEquals(newPhoto, effectInput());
    }

    @Test
    public void aFlippedPhotoIsWhatTheEffectAndCropToolsOpen() throws Exception {
        String photo = addPhoto();
        // The flip writes a new file rather than changing the picked one, so the effect tool
        // receives a different, non-empty path.
        tapCard().requireView().findViewById(R.id.flip_hor_tool).performClick();
        String flipped = effectInput();
        assertNotEquals(photo, flipped);
        assertTrue(new File(flipped).length() > 0);
        tapCard().requireView().findViewById(R.id.crop_tool).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Crop opens the same flipped file, so both tools see the flip.
        assertEquals(flipped, crop.getStringExtra("image_path"));
    }

    private int backgroundColor() {
        // The cast throws if the background view holds anything other than a ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.img_background).getBackground()).getColor();
    }

    @Test
    public void cancelLeavesTheOverlayAndBackgroundCommittedBeforeThePanelOpened() throws Exception {
        ImageView overlay = activity.findViewById(R.id.img_overlay);
        activity.findViewById(R.id.filter_tool).performClick();
        item(panel(), R.id.recycler_view, 1, R.id.img_overlay).performClick();
        await(() -> overlay.getDrawable() != null);
        // The bitmap instance is kept so the test can check that cancelling restores this exact
        // object.
        Bitmap accepted = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        activity.findViewById(R.id.icon_right).performClick();
        activity.findViewById(R.id.filter_tool).performClick();
        item(panel(), R.id.recycler_view, 0, R.id.img_overlay).performClick();
        await(() -> overlay.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) overlay.getDrawable()).getBitmap() != accepted);
        // icon_left cancels: the overlay goes back to the accepted bitmap and its alpha of 100.
        activity.findViewById(R.id.icon_left).performClick();
        await(() -> overlay.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) overlay.getDrawable()).getBitmap() == accepted);
        assertEquals(100, overlay.getImageAlpha());

        // accepted, then twice a rejected one: the accepted background stays
        activity.findViewById(R.id.background_tool).performClick();
        item(panel(), R.id.color_list, 2, R.id.item_image).performClick();
        int color = backgroundColor();
        activity.findViewById(R.id.icon_right).performClick();
        // Colours 3 and 4 are each picked and cancelled in turn; each cancel must put back colour
        // 2, the last one accepted.
        for (int rejected = 3; rejected <= 4; rejected++) {
            activity.findViewById(R.id.background_tool).performClick();
            item(panel(), R.id.color_list, rejected, R.id.item_image).performClick();
            activity.findViewById(R.id.icon_left).performClick();
        }
        // Still the colour accepted at index 2.
        assertEquals(color, backgroundColor());
    }
}
