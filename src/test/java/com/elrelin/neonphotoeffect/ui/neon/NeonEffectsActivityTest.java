/*
 * Drives the neon editing screen with native graphics, so drawing and pixel reads are real. open
 * writes a solid blue 200x300 JPEG to the cache, starts the screen with its path, and waits until
 * the photo is shown in a container of the same 2:3 proportion. tapSticker moves the sticker pager
 * to a page and clicks one cell of that page's grid. Each test then waits, through waitFor, for
 * the effects on the back and front sticker views, the tool panels, the cloud download dialog or
 * the exported picture. waitFor mixes real sleeps with advancing looper time, because the screen's
 * work runs both on background threads and on the main looper.
 */
package com.elrelin.neonphotoeffect.ui.neon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.camera.AppResources;
import app.config.ColorPalette;
import app.dialog.LoadingDialog;
import app.image.CloudStickerManager;
import app.image.RecyclerViewKt;
import app.neon.core.data.StickerRepository;
import com.darsh.multipleimageselect.models.Image;
import com.elrelin.neonphotoeffect.R;
import com.elrelin.neonphotoeffect.model.ItemSticker;
import com.solvenor.catcamera.PhotoEditorActivity;
import com.xiaopo.flying.sticker.NeonSticker;
import com.xiaopo.flying.sticker.Sticker;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeonEffectsActivityTest {
    /**
     * The application context, used for the photo file, string resources and the connectivity
     * service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Waits up to 500 rounds, each sleeping 10 ms of real time and advancing the looper by 20 ms,
     * about 5 seconds real and 10 seconds of looper time. The final assert fails the test on
     * timeout instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen as the hub does with a picked 200x300 blue photo; waits for the photo. */
    private NeonEffectsActivity open() throws Exception {
        // The same cache file name is used on every call, so each open overwrites the previous
        // photo.
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG is lossy, so pixel checks on this photo later use near rather than exact
            // equality.
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(context, NeonEffectsActivity.class).putExtra("photo_path", photo.getAbsolutePath());
        NeonEffectsActivity activity = Robolectric.buildActivity(NeonEffectsActivity.class, intent).setup().get();
        // Waits until the container is 3/2 times as tall as it is wide, matching the photo's
        // 200:300 shape. For example, a 720-pixel width gives 720 * 3 / 2 = 1080. The check uses
        // integer division.
        waitFor(() -> activity.mImgBackGround.getDrawable() != null && activity.mClContainer.getWidth() * 3 / 2 == activity.mClContainer.getHeight());
        return activity;
    }

    /** Taps sticker i of the picker's page. */
    private static void tapSticker(NeonEffectsActivity activity, int page, int i) throws InterruptedException {
        // Passing false switches pages without smooth scrolling, so the page's holder can appear
        // without any animation time.
        activity.mViewPagerNeon.setCurrentItem(page, false);
        // Page holders are looked up by adapter position in the RecyclerView this helper returns
        // for the pager.
        RecyclerView pages = RecyclerViewKt.getRecyclerView(activity.mViewPagerNeon);
        waitFor(() -> pages.findViewHolderForAdapterPosition(page) != null);
        // Each page holder carries its own grid, mRcSticker, whose cells are the stickers of that
        // page.
        RecyclerView grid = ((NeonStickerViewPagerAdapter.NeonStickerViewHolder) pages.findViewHolderForAdapterPosition(page)).mRcSticker;
        waitFor(() -> grid.findViewHolderForAdapterPosition(i) != null);
        // The grid's cells also bind asynchronously, so the wait above must succeed before the
        // click.
        grid.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /**
     * Sums the absolute differences of the red, green and blue channels and ignores alpha. For
     * example, pure blue against (10, 12, 230) gives 10 + 12 + 25 = 47, which is under 60 and
     * counts as near.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }

    @Test
    public void showsThePhotoWithThePersonCutOutOverIt() throws Exception {
        NeonEffectsActivity activity = open();
        // The shown bitmap's width must equal the container's width, which means the photo was
        // scaled to fill it.
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) activity.mImgBackGround.getDrawable()).getBitmap();
        assertEquals(activity.mClContainer.getWidth(), shown.getWidth());
        // The cut-out (all foreground from the stand-in mask) is the photo itself.
        Bitmap overlay = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        // The overlay is drawn alone into a transparent bitmap of the photo's size.
        activity.graphicOverlay.draw(new Canvas(overlay));
        // The centre pixel must be close to the photo's blue and fully opaque, so the cut-out
        // covers it completely.
        assertTrue(near(Color.BLUE, overlay.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        assertEquals(255, Color.alpha(overlay.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void bundledStickerAppliesItsHalvesAndAnEmptyHalfClearsItsView() throws Exception {
        NeonEffectsActivity activity = open();
        // The first cell of the first page sets both a back and a front half.
        tapSticker(activity, 0, 0);
        waitFor(() -> activity.mStickerViewBack.getCurrentSticker() != null && activity.mStickerViewFront.getCurrentSticker() != null);
        assertFalse(((NeonSticker) activity.mStickerViewFront.getCurrentSticker()).isEmpty());
        // The ring has only a back half.
        NeonSticker circleBack = (NeonSticker) activity.mStickerViewBack.getCurrentSticker();
        // Selecting the ring replaces the back sticker. The front view is cleared instead of
        // keeping the previous front half.
        tapSticker(activity, 0, 1);
        waitFor(() -> activity.mStickerViewBack.getCurrentSticker() != circleBack);
        assertNull(activity.mStickerViewFront.getCurrentSticker());
    }

    @Test
    public void draggingTheStickerMovesBothHalvesOrItsOnlyHalf() throws Exception {
        NeonEffectsActivity activity = open();
        tapSticker(activity, 0, 0);
        waitFor(() -> activity.mStickerViewFront.getCurrentSticker() != null);
        // Lets work posted after the sticker was set run before touches are sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Sticker front = activity.mStickerViewFront.getCurrentSticker();
        Sticker back = activity.mStickerViewBack.getCurrentSticker();
        // The drag is aimed at the back sticker, and afterwards the front sticker must carry an
        // identical matrix, so both halves moved together.
        dragBy30x20(activity, back);
        assertEquals(front.getMatrix(), back.getMatrix());
        // The ring has only a back half, so the empty front view leaves the touches to the back view.
        tapSticker(activity, 0, 1);
        waitFor(() -> activity.mStickerViewBack.getCurrentSticker() != back);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // With the front view empty, the drag must still move the ring's back half.
        dragBy30x20(activity, activity.mStickerViewBack.getCurrentSticker());
    }

    /** Drags the sticker's centre by (30, 20) with touches on the picture, and checks it followed. */
    private static void dragBy30x20(NeonEffectsActivity activity, Sticker sticker) {
        // Touches are sent to the container at the sticker's mapped centre, not straight to a
        // sticker view.
        PointF start = sticker.getMappedCenterPoint();
        long t = SystemClock.uptimeMillis();
        // A down, a move 50 ms later and an up at 60 ms, all sharing one down time and a meta
        // state of 0, form one drag gesture.
        activity.mClContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start.x, start.y, 0));
        activity.mClContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, start.x + 30, start.y + 20, 0));
        activity.mClContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, start.x + 30, start.y + 20, 0));
        // A 1-pixel tolerance allows for float rounding in the mapped centre.
        assertEquals(start.x + 30, sticker.getMappedCenterPoint().x, 1f);
        assertEquals(start.y + 20, sticker.getMappedCenterPoint().y, 1f);
    }

    @Test
    public void cloudStickerDownloadsAfterAFailureThenApplies() throws Exception {
        NeonEffectsActivity activity = open();
        // The current network is saved so it can be restored after the offline tap.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the tap only shows the no-network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapSticker(activity, 1, 0);
        assertEquals(context.getString(R.string.message_download_no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the server down the download fails, and the cell takes a tap again.
        tapSticker(activity, 1, 0);
        // The same dialog object is watched after the retry below, so the test expects the screen
        // to reuse it.
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.messageView.getText().toString().equals(context.getString(AppResources.string.msg_error)));
        // The server starts only after the failed attempt, and it is stopped in finally even when
        // an assert fails.
        ContentServer.start();
        try {
            tapSticker(activity, 1, 0);
            waitFor(() -> dialog.messageView.getText().toString().equals(context.getString(AppResources.string.msg_ready)));
            waitFor(() -> activity.mStickerViewFront.getCurrentSticker() != null);
            // The download must leave a non-empty file for the wings category's wing_1 front
            // image.
            assertTrue(CloudStickerManager.getInstance().getStickerFile(activity, "wings", "wing_1", "front.png").length() > 0);
        } finally {
            ContentServer.stop();
        }
    }

    @Test
    public void aCellReusedForACloudStickerThatIsDownloadingTakesNoTap() throws Exception {
        NeonEffectsActivity activity = open();
        RecyclerView pages = RecyclerViewKt.getRecyclerView(activity.mViewPagerNeon);
        waitFor(() -> pages.findViewHolderForAdapterPosition(0) != null);
        NeonStickerViewPagerAdapter.NeonStickerViewHolder page = (NeonStickerViewPagerAdapter.NeonStickerViewHolder) pages.findViewHolderForAdapterPosition(0);
        waitFor(() -> page.mRcSticker.findViewHolderForAdapterPosition(0) != null);
        // the page's cells, bound to the bundled stickers, take the wings, whose sticker is downloading
        List<ItemSticker> wings = new StickerRepository().getCategories(activity).get(1).getListSticker();
        // Marking the first wings sticker as downloading before rebinding puts the reused cell
        // into the downloading state.
        wings.get(0).setDownloading(true);
        page.stickerAdapter.updateStickers(wings);
        shadowOf(getMainLooper()).idle();
        // Clicking that rebound cell must leave the private selectedSticker field null, which is
        // read by reflection.
        page.mRcSticker.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(ReflectionHelpers.getField(activity, "selectedSticker"));
    }

    @Test
    public void toolsChangeBothHalves() throws Exception {
        NeonEffectsActivity activity = open();
        // The layout params object is kept and read after each click, so the test sees the
        // constraint each click sets.
        ConstraintLayout.LayoutParams pager = (ConstraintLayout.LayoutParams) activity.mViewPagerNeon.getLayoutParams();
        activity.findViewById(R.id.tvNeonEffects).performClick();
        // Each click on the effects tab changes how the pager is anchored to the tool view. The
        // first click places the pager below the tool view, and the second places it above.
        assertEquals(R.id.neonPhotoToolView, pager.topToBottom);
        activity.findViewById(R.id.tvNeonEffects).performClick();
        assertEquals(R.id.neonPhotoToolView, pager.bottomToTop);
        activity.findViewById(R.id.tvColor).performClick();
        // With no sticker chosen, the color tool only shows a toast.
        assertEquals(context.getString(R.string.select_sticker_message), ShadowToast.getTextOfLatestToast());

        tapSticker(activity, 0, 0);
        waitFor(() -> activity.mStickerViewFront.getCurrentSticker() != null);
        NeonSticker back = (NeonSticker) activity.mStickerViewBack.getCurrentSticker();
        NeonSticker front = (NeonSticker) activity.mStickerViewFront.getCurrentSticker();
        activity.findViewById(R.id.tvColor).performClick();
        // The color list exists only after its tab is tapped, so the test waits for it to appear.
        waitFor(() -> activity.findViewById(R.id.recyclerViewColorNeon) != null);
        RecyclerView colors = activity.findViewById(R.id.recyclerViewColorNeon);
        waitFor(() -> colors.findViewHolderForAdapterPosition(3) != null);
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The expected color is entry 3 of the palette, parsed from its string form. Both halves
        // must take it.
        int color = Color.parseColor(ColorPalette.getColors().get(3));
        assertEquals(color, back.getColor());
        assertEquals(color, front.getColor());

        activity.findViewById(R.id.tvTransparent).performClick();
        waitFor(() -> activity.findViewById(R.id.seekBarTransparentNeon) != null);
        ((SeekBar) activity.findViewById(R.id.seekBarTransparentNeon)).setProgress(100);
        assertEquals(100, back.getAlpha());
        assertEquals(100, front.getAlpha());

        activity.findViewById(R.id.tvBlur).performClick();
        waitFor(() -> activity.findViewById(R.id.seekBarBlurNeon) != null);
        ((SeekBar) activity.findViewById(R.id.seekBarBlurNeon)).setProgress(10);
        assertEquals(10f, back.getBlur(), 0f);
        assertEquals(10f, front.getBlur(), 0f);
    }

    @Test
    public void nextExportsWhatIsShownAndOpensTheEditor() throws Exception {
        NeonEffectsActivity activity = open();
        tapSticker(activity, 0, 0);
        waitFor(() -> activity.mStickerViewFront.getCurrentSticker() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(activity).clickMenuItem(R.id.next);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<Image> images = editor.getParcelableArrayListExtra("list_image");
        // The exported picture is read back from the path of the first image handed to the editor.
        Bitmap exported = BitmapFactory.decodeFile(images.get(0).path);
        int w = exported.getWidth();
        // The square sticker is centred vertically, so it starts at (height - width) / 2. For
        // example, width 720 and height 1080 give 180.
        int top = (exported.getHeight() - w) / 2;
        assertEquals(activity.mClContainer.getHeight(), exported.getHeight());
        // The square sticker fills the width: its front bar (rows 34-42 of 48) shows over the
        // person, while the back ring (rows 4-8 at the centre line) is hidden under the cut-out.
        assertTrue(near(0xFFFB8C00, exported.getPixel(w / 2, top + w * 38 / 48)));
        // Row 6 of 48 lies on the ring. At the same sizes, y = 180 + 90 = 270, and this pixel must
        // still show the photo's blue.
        assertTrue(near(Color.BLUE, exported.getPixel(w / 2, top + w * 6 / 48)));
    }

    @Test
    public void backClosesThePanelThenAsksToExit() throws Exception {
        NeonEffectsActivity activity = open();
        tapSticker(activity, 0, 0);
        waitFor(() -> activity.mStickerViewBack.getCurrentSticker() != null);
        activity.findViewById(R.id.tvTransparent).performClick();
        waitFor(() -> activity.findViewById(R.id.seekBarTransparentNeon) != null);
        // The first back only removes the transparency panel, and the screen keeps running.
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.seekBarTransparentNeon) == null);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.exit_neon_message), shadowOf(exit).getMessage().toString());
        // On this screen's exit dialog, the negative button is the one that finishes the activity.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
