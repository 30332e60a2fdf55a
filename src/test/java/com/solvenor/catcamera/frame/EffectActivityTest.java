/*
 * Checks EffectActivity as the frame, collage and free style screens open it. It builds the screen
 * on a 300x200 blue JPEG, taps a row of the filter list, saves, and reads the returned effect_file
 * and config_key. build() returns an unstarted controller, so one test can fire layout passes
 * between create and the rest of the lifecycle. The download test seeds the remote filter list and
 * serves it through ContentServer, then waits on the LoadingDialog's message. The local waitFor
 * allows up to 1000 rounds of 10 ms, twice the shared helper's limit.
 */
package com.solvenor.catcamera.frame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.camera.AppResources;
import app.camera.ui.filter.FilterAdapter;
import app.config.RemoteConfigLoader;
import app.dialog.LoadingDialog;
import app.neon.editor.FilterConfigs;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen as the frame, collage and free style screens open it. */
    private ActivityController<EffectActivity> build() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.jpg");
        // A 300 by 200 source gives the 1.5 aspect ratio that save() checks on the written effect.
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(context, EffectActivity.class).putExtra("image_path", photo.getAbsolutePath());
        return Robolectric.buildActivity(EffectActivity.class, intent);
    }

    /** Opens the screen and taps the filter row. */
    private EffectActivity openAndTap(int position) throws Exception {
        EffectActivity activity = build().setup().get();
        // The adapter is filled off the main thread, so the test waits until the row exists before
        // touching it.
        waitFor(() -> activity.filterList.getAdapter() != null && activity.filterList.getAdapter().getItemCount() > position);
        // Off-screen rows have no view holder; scrolling there first lets the RecyclerView bind
        // the row.
        activity.filterList.scrollToPosition(position);
        waitFor(() -> activity.filterList.findViewHolderForAdapterPosition(position) != null);
        activity.filterList.findViewHolderForAdapterPosition(position).itemView.performClick();
        return activity;
    }

    /** Saves and returns the config_key, once the effect_file is checked. */
    private static String save(EffectActivity activity) throws Exception {
        shadowOf(getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(AppResources.id.action_save);
        // Saving finishes the screen with RESULT_OK and hands back effect_file and config_key.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(result.getStringExtra("effect_file")));
        // 300 / 200 = 1.5 within 0.02, so the saved effect keeps the source's proportions even if
        // it is resized.
        assertEquals(1.5f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        return result.getStringExtra("config_key");
    }

    @Test
    public void tappedFilterIsSavedWithItsConfig() throws Exception {
        EffectActivity activity = openAndTap(2);
        TextView name = activity.filterList.findViewHolderForAdapterPosition(2).itemView
                .findViewById(AppResources.ViewIds.tv_filter_name);
        assertEquals(FilterConfigs.FILTER_NAMES[2], name.getText().toString());
        // Row 2 shows FILTER_NAMES[2] and saves FILTER_TYPES[2] as its key.
        assertEquals(FilterConfigs.FILTER_TYPES[2], save(activity));
    }

    @Test
    public void layoutPassesBeforeTheLoadBeginsLoadTheFiltersOnce() throws Exception {
        // Only onCreate runs here, so the three layout passes below come before the rest of the
        // lifecycle.
        ActivityController<EffectActivity> controller = build().create();
        EffectActivity activity = controller.get();
        // several passes as the screen first lays out, before the load thread has begun
        for (int i = 0; i < 3; i++) {
            // Each dispatch acts as one global layout pass on the preview container.
            activity.previewContainer.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> activity.filterList.getAdapter() != null && activity.filterList.getAdapter().getItemCount() > 0);
        // The list must hold exactly the built-in filters, so three passes must not load or append
        // them more than once.
        assertEquals(FilterConfigs.FILTER_TYPES.length, activity.filterList.getAdapter().getItemCount());
    }

    @Test
    public void lutFilterNotYetDownloadedIsDownloadedThenApplied() throws Exception {
        // filter_json as the splash seeds it; its filters follow the built-in ones.
        RemoteConfigLoader.loadDefaults(context);
        ContentServer.start();
        try {
            // The first row after the built-in filters is the first remote one.
            int position = FilterConfigs.FILTER_TYPES.length;
            EffectActivity activity = openAndTap(position);
            FilterItem item = ((FilterAdapter) activity.filterList.getAdapter()).getItem(position);
            // The downloaded lookup file is expected in filesDir under the item's bitmap name.
            File lut = new File(context.getFilesDir(), item.getNameBitmap());
            LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            // The dialog reads msg_ready once the download is done; only then is the file checked
            // to be non-empty.
            waitFor(() -> dialog.messageView.getText().toString().equals(context.getString(AppResources.string.msg_ready)));
            assertTrue(lut.length() > 0);
            // A downloaded filter saves its key as BITMAP_FILTER_PREFIX followed by the file name.
            assertEquals(FilterConfigs.BITMAP_FILTER_PREFIX + item.getNameBitmap(), save(activity));
        } finally {
            ContentServer.stop();
        }
    }
}
