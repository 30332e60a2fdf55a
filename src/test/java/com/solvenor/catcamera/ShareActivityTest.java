/*
 * Drives ShareActivity under Robolectric with a real image saved through
 * PhotoFileUtils.saveBitmapToGallery. It checks the shown path, the rating that swaps the ad for a
 * preview, sharing to a named app or through the chooser, the dialog shown on opening, and the
 * home menu item. setUp saves the image and registers a chooser activity, then makes unresolvable
 * starts throw; every test builds the screen through open(), which hands over the saved location.
 * AppPrefs values written in one step, such as the rating, are read back by later opens in the
 * same test.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.config.AppPrefs;
import app.config.PhotoFileUtils;
import app.config.StringCallback;
import app.rating.ui.RatingView;

import com.elrelin.neonphotoeffect.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the saver's success callback, and the tests rely on it being set before setUp
     * returns; if onFailure runs instead it stays null and open() passes a null extra.
     */
    private String saved;

    @Before
    public void setUp() throws Exception {
        // The editors save through the gallery saver and send what it returns (a content URI from Q on).
        PhotoFileUtils.saveBitmapToGallery(app, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 90, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                saved = data;
            }

            @Override
            public void onFailure() {
            }
        });
        // The host's part: the system chooser exists, and starting what nothing handles fails.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Registering the chooser activity and its ACTION_CHOOSER filter lets the share-to-any-app
        // intent resolve once checkActivities(true) is on.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        // With activity checking on, starting an intent nothing resolves throws instead of being
        // recorded, so the WhatsApp tap must end in a toast and no start.
        shadowOf(app).checkActivities(true);
    }

    private ShareActivity open() {
        Intent intent = new Intent(app, ShareActivity.class).putExtra(ShareActivity.EXTRA_IMAGE_PATH, saved);
        // setup() runs create, start, post-create, resume and visible, so the screen is fully
        // shown before any assertion.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void showsPathAndRatingThenAfterTheUserRatesTheImage() throws Exception {
        ShareActivity share = open();
        // The path text is expected to name a file that exists and sits in a folder called
        // NeonEffectPhoto.
        File shown = new File(share.pathText.getText().toString());
        assertTrue(shown.exists());
        assertEquals("NeonEffectPhoto", shown.getParentFile().getName());
        assertEquals(View.GONE, share.previewContainer.getVisibility());
        assertEquals(View.VISIBLE, share.adContainer.getVisibility());

        RatingView stars = share.findViewById(R.id.ratingView);
        // One DPAD_RIGHT key press on the stars counts as a rating; after it, isRated() is true
        // and the preview replaces the ad.
        stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        assertTrue(AppPrefs.isRated());
        assertEquals(View.VISIBLE, share.previewContainer.getVisibility());
        assertEquals(View.GONE, share.adContainer.getVisibility());
        // Each round sleeps 10 ms of real time for the decoder thread, then advances the main
        // looper 20 ms. The loop stops once a drawable is set, or after 300 rounds (about 3 s of
        // real sleep).
        for (int i = 0; i < 300 && share.previewImage.getDrawable() == null; i++) {
            Thread.sleep(10); // Glide decodes off the main thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(share.previewImage.getDrawable());
        // A fresh open shows the preview straight away, because the rated flag lives in AppPrefs,
        // not in the activity.
        assertEquals(View.VISIBLE, open().previewContainer.getVisibility());
    }

    @Test
    public void sharesToANamedAppOrSaysItIsMissingAndToAnyAppThroughTheChooser() {
        ShareActivity share = open();

        share.findViewById(R.id.tvWhatsapp).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.tvMore).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent that streams the saved location and names no package, so
        // any app may take it.
        assertEquals(Uri.parse(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(send.getPackage());

        share.onBackPressed();
        assertTrue(share.isFinishing());
    }

    @Test
    public void asksForThePermissionOnOpeningUntilAnswered() {
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button stores 1 as the rate.
        assertEquals(1, AppPrefs.getRate());
        open();
        // Opening again shows no new dialog: the latest dialog is still the one already answered.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeReturnsToTheNeonHub() {
        ShareActivity share = open();
        share.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_home));
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(com.elrelin.neonphotoeffect.ui.main.MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must match exactly: NEW_TASK and CLEAR_TOP and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(share.isFinishing());
    }
}
