/*
 * Robolectric tests for the saved-photo list and its full-screen preview, run against a
 * FakeMediaStore that setUp fills with four image rows before each test. A test builds the preview
 * on its own, with the index the list would pass, because Robolectric only records an activity
 * that is started. The screens load asynchronously, so waitUntil sleeps and drains the main looper
 * until a view shows that loading is done. WallpaperShadow stands in for WallpaperManager and
 * keeps the last bitmap in a static field, which the wallpaper test reads.
 */
package com.solvenor.catcamera.myphoto;

import static android.Manifest.permission.SET_WALLPAPER;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ImageGridAdapter;
import app.gallery.ImageInfoDialog;

import com.darsh.multipleimageselect.models.Image;
import com.elrelin.neonphotoeffect.R;
import com.solvenor.catcamera.FakeMediaStore;
import com.solvenor.catcamera.widget.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MyPhotoTest.WallpaperShadow.class)
public class MyPhotoTest {
    /**
     * Base of the content URIs; the share test expects id 3 here for new.jpg, the photo at preview
     * position 0.
     */
    private static final String MEDIA = "content://media/external/images/media/";

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks, so the
     * manager can't load; this one keeps the bitmap it is given.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static so that the test can read it without an instance; only setBitmap writes it, and
         * nothing clears it between tests.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = bitmap;
            // A fixed non-zero id, so the caller sees the call as having succeeded.
            return 1;
        }
    }

    private Application app;
    private FakeMediaStore media;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The tests query and edit the returned store's db directly, to check rows or change them
        // while the screens are open.
        media = FakeMediaStore.install();
        // Of these rows the list shows only new.jpg and then old.jpg: other.jpg sits in another
        // folder and gone.jpg, added with false, is left out. So in the tests below position 0 is
        // new.jpg and position 1 is old.jpg.
        FakeMediaStore.add(app, "old.jpg", "NeonEffectPhoto", 100, true);
        FakeMediaStore.add(app, "other.jpg", "Camera", 400, true);
        FakeMediaStore.add(app, "new.jpg", "NeonEffectPhoto", 300, true);
        FakeMediaStore.add(app, "gone.jpg", "NeonEffectPhoto", 200, false);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds; the sleep gives other threads time
        // to finish, and the idle runs whatever they posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that never held fails the test rather
        // than letting it go on.
        assertTrue(done.getAsBoolean());
    }

    private PreviewImageActivity openPreview(int position) throws InterruptedException {
        // position_key is the same extra that the list puts on the intent it starts, as the first
        // test asserts.
        Intent intent = new Intent(app, PreviewImageActivity.class).putExtra("position_key", position);
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
        // The tests take the progress bar turning GONE as the sign that the preview has finished
        // loading; the pager is read only after that.
        waitUntil(() -> preview.progressBar.getVisibility() == View.GONE);
        return preview;
    }

    private static void clickMore(PreviewImageActivity preview, int itemId) {
        preview.moreButton.performClick();
        // The more-button click shows the popup, and the item listener is then called directly
        // with the wanted item instead of tapping the shown menu.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void listShowsTheFolderNewestFirstOpensThePreviewAtTheTappedIndexAndReloadsOnItsResult() throws Exception {
        ListImageActivity list = Robolectric.buildActivity(ListImageActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // Grid visibility is taken as the end of loading, so the item count is read only after
        // this.
        waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Position 1 is old.jpg; the click must start the preview for a result, carrying that
        // index.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PreviewImageActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1, open.intent.getIntExtra("position_key", -1));
        // The recorded intent is not launched, so a separate preview is built with the same index
        // to check that the pager opens there.
        PreviewImageActivity preview = openPreview(1);
        assertEquals(1, preview.viewPager.getCurrentItem());
        assertEquals(2, preview.viewPager.getAdapter().getCount());

        // the preview closes with RESULT_OK; the grid reloads and drops what was deleted meanwhile
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        assertEquals(RESULT_OK, shadowOf(preview).getResultCode());
        // The row is removed after the preview has finished but before its result reaches the
        // list. A count of 1 therefore proves that the result triggers a fresh query.
        media.db.delete("images", "_display_name = 'old.jpg'", null);
        shadowOf(list).receiveResult(open.intent, RESULT_OK, null);
        waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 1);

        // The home (up) item must close the list.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void aThumbnailThatLoadsAfterItsCellIsReboundIsDropped() throws Exception {
        // A bare activity hosts the adapter alone, without ListImageActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(app.getFilesDir(), "NeonEffectPhoto");
        List<Image> images = new ArrayList<>();
        images.add(new Image(1, "new.jpg", dir + "/new.jpg", false));
        ImageGridAdapter adapter = new ImageGridAdapter(activity, images);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // The first bind's thumbnail must have arrived before the cell is cleared, so that the
        // null check at the end can only mean a later thumbnail was dropped.
        waitUntil(() -> grid.getChildCount() == 1 && ((ImageView) grid.findViewById(R.id.image_view)).getDrawable() != null);
        ImageView cell = grid.findViewById(R.id.image_view);
        // Clearing the drawable means any thumbnail that lands afterwards would show as a non-null
        // drawable.
        cell.setImageDrawable(null);
        shadowOf(getMainLooper()).idle();
        ImageGridAdapter.ImageViewHolder holder = (ImageGridAdapter.ImageViewHolder) grid.findViewHolderForAdapterPosition(0);
        // bound again, the cell's load posts its thumbnail; before that runs, the cell is rebound to a gone file
        adapter.bindViewHolder(holder, 0);
        // Spins while the main looper is idle, so it stops as soon as a message is queued, which
        // is the posted thumbnail that has not run yet; it gives up after about five seconds.
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Swapping the data and binding again before the queued message runs is the case under
        // test. The pending new.jpg thumbnail must then be ignored, and gone.jpg sets none either,
        // so the cell stays empty.
        images.set(0, new Image(2, "gone.jpg", dir + "/gone.jpg", false));
        adapter.bindViewHolder(holder, 0);
        shadowOf(getMainLooper()).idle();
        assertNull(cell.getDrawable());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheShownPhotoAndShowsTheOneBefore() throws Exception {
        // Position 1 is old.jpg, the last of the two photos, so after deleting it the pager is
        // expected to fall back to index 0.
        PreviewImageActivity preview = openPreview(1);
        preview.deleteButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Not cancelable, so only the dialog's buttons can close it.
        assertFalse(shadowOf(confirm).isCancelable());
        assertEquals("Delete this photo?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted before the test waits for the reload.
        shadowOf(getMainLooper()).idle();

        // The pager becoming visible again is taken as the end of the reload.
        waitUntil(() -> preview.viewPager.getVisibility() == View.VISIBLE);
        CustomViewPager pager = preview.viewPager;
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The row must be gone from the store as well, not only from the pager.
        try (Cursor left = media.db.query("images", null, "_display_name = 'old.jpg'", null, null, null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void shareSendsTheShownPhotosUri() throws Exception {
        // Position 0 is new.jpg.
        PreviewImageActivity preview = openPreview(0);
        preview.shareButton.performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The started intent is a chooser; the ACTION_SEND intent is carried inside it under
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(MEDIA + 3), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void detailsShowTheShownPhotosFileFacts() throws Exception {
        PreviewImageActivity preview = openPreview(0);
        clickMore(preview, R.id.actionDetails);
        Dialog info = ShadowDialog.getLatestDialog();
        // Only a positive width-x-height form is required, because the decoded size depends on the
        // image the fake store wrote.
        assertTrue(((TextView) info.findViewById(R.id.txt_resolution)).getText().toString().matches("[1-9][0-9]*x[1-9][0-9]*"));
        // The exact formatted size text the dialog shows for new.jpg's file.
        assertEquals("2.00KB", ((TextView) info.findViewById(R.id.txt_size)).getText().toString());
        assertEquals("new.jpg", ((TextView) info.findViewById(R.id.txt_filename)).getText().toString());
        assertEquals("image/jpeg", ((TextView) info.findViewById(R.id.txt_format)).getText().toString());
        // The cancel button must dismiss the dialog.
        info.findViewById(R.id.btn_cancel).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void detailsBeforeQOfAFileThatCannotBeDecodedShowNoResolution() throws Exception {
        // A 100-byte file that no decoder can read as an image.
        File bad = new File(app.getFilesDir(), "bad.jpg");
        Files.write(bad.toPath(), new byte[100]);
        // Robolectric lets the static SDK_INT be overwritten; 28 is below Q (29), so the dialog
        // takes its pre-Q branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        ImageInfoDialog info = new ImageInfoDialog(Robolectric.buildActivity(Activity.class).setup().get());
        info.setImageInfo(bad.getPath(), 5);
        info.show();
        // The failed decode must leave the resolution empty rather than show a size.
        assertEquals("", ((TextView) info.findViewById(R.id.txt_resolution)).getText().toString());
    }

    @Test
    public void setAsWallpaperAsksForThePermissionThenSetsTheShownPhoto() throws Exception {
        // Position 0 is new.jpg.
        PreviewImageActivity preview = openPreview(0);
        clickMore(preview, R.id.actionSetWallpaper);
        // Choosing the item asks for SET_WALLPAPER first; at this point nothing has been set.
        ShadowActivity.PermissionsRequest request = shadowOf(preview).getLastRequestedPermission();
        assertArrayEquals(new String[]{SET_WALLPAPER}, request.requestedPermissions);

        // Robolectric never answers a permission request itself, so the test grants the permission
        // on the application and then hands the result to the activity, using the recorded request
        // code.
        shadowOf(app).grantPermissions(SET_WALLPAPER);
        preview.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // The bitmap got through to WallpaperManager.setBitmap and was kept by the shadow.
        assertTrue(WallpaperShadow.wallpaper != null);
    }
}
