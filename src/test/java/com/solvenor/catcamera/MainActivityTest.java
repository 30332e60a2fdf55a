/*
 * Checks where each button of the hub leads. setUp installs the fake media store with two photos
 * on disk and builds picker Image entries from their content URIs. Buttons that go through the
 * picker use throughPicker, whose result the tests read as the launched editor intent; opens then
 * starts the target activity from that intent. The rest cover the storage permission gate, the
 * about version, the store link with its web fallback, and the exit dialog.
 */
package com.solvenor.catcamera;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static com.solvenor.catcamera.collage.ScreenTestSupport.opens;
import static com.solvenor.catcamera.collage.ScreenTestSupport.throughPicker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.darsh.multipleimageselect.models.Image;
import com.elrelin.neonphotoeffect.R;
import com.solvenor.catcamera.collage.CollageActivity;
import com.solvenor.catcamera.frame.FramesActivity;
import com.solvenor.catcamera.freestyle.FreeStyleActivity;
import com.solvenor.catcamera.myphoto.ListImageActivity;
import com.solvenor.catcamera.test.BodyShapeTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private MainActivity hub;
    /**
     * Holds the two entries setUp builds, in order; tests compare intent extras against it.
     */
    private final ArrayList<Image> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        Uri first = FakeMediaStore.add(app, "a.jpg", "Camera", 100, true);
        // Both rows sit in the Camera bucket with files written, so the provider can open them.
        Uri second = FakeMediaStore.add(app, "b.jpg", "Camera", 200, true);
        // what the picker hands back on this SDK: content URIs
        picked.add(new Image(1, "a.jpg", first.toString(), false));
        picked.add(new Image(2, "b.jpg", second.toString(), false));
        // The hub is built last, once the provider and its rows exist.
        hub = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void photoEditorOpensWithTheChosenImage() {
        Intent editor = throughPicker(hub, picked, R.id.btnPhotoEditor, 2006, 1, 0);
        // Two images are offered, but the photo editor gets only the first, as a one-item list.
        assertEquals(picked.subList(0, 1), editor.getParcelableArrayListExtra("list_image"));
        opens(PhotoEditorActivity.class, editor);
    }

    @Test
    public void bodyShapeOpensWithTheChosenImagesPath() {
        Intent bodyShape = throughPicker(hub, picked, R.id.btnBodyShape, 2007, 1, 0);
        // Body shape gets a single path string rather than a list: here the first image's content
        // URI string.
        assertEquals(picked.get(0).path, bodyShape.getStringExtra("image_path"));
        opens(BodyShapeTestActivity.class, bodyShape);
    }

    @Test
    public void collageOpensWithUpToNineChosenImages() {
        Intent collage = throughPicker(hub, picked, R.id.btnPhotoCollage, 2000, 0, 9);
        // Collage and free style get the whole list, both images in order.
        assertEquals(picked, collage.getParcelableArrayListExtra("list_image"));
        opens(CollageActivity.class, collage);
    }

    @Test
    public void freeStyleOpensWithUpToNineChosenImages() {
        Intent freeStyle = throughPicker(hub, picked, R.id.btnFreeStyle, 1004, 0, 9);
        assertEquals(picked, freeStyle.getParcelableArrayListExtra("list_image"));
        opens(FreeStyleActivity.class, freeStyle);
    }

    @Test
    public void photoFrameOpensTheFrames() {
        hub.findViewById(R.id.btnPhotoFrame).performClick();
        // No picker sits in between: the click starts the frames screen at once.
        opens(FramesActivity.class, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void myPhotoOpensTheListOnceStorageIsGranted() {
        hub.findViewById(R.id.btnMyPhoto).performClick();
        // The request is kept so its code and permissions can be fed back into
        // onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest request = shadowOf(hub).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // nothing opens before the grant but the system's permission prompt
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(hub).getNextStartedActivity().getAction());

        // The grant is made in the shadow app too, so permission checks inside the result handler
        // agree with the results passed in.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        hub.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        opens(ListImageActivity.class, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void aboutOpensWithTheVersion() {
        hub.findViewById(R.id.btnAbout).performClick();
        AboutActivity about = opens(AboutActivity.class, shadowOf(hub).getNextStartedActivity());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void moreAppSearchesTheStoreByDeveloperOrFallsBackToTheWeb() {
        hub.findViewById(R.id.btnMoreApp).performClick();
        Intent market = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The space in the developer name stays unescaped in the URI string.
        assertEquals("market://search?q=pub:Photo Apps Studio", market.getData().toString());
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        assertEquals(flags, market.getFlags() & flags);

        // no store on the device: the web page opens instead
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Photo Apps Studio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With a handler added only for the web intent and checkActivities on, starting the market
        // intent finds no activity. The second click must therefore fall back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        hub.findViewById(R.id.btnMoreApp).performClick();
        // Only the data is compared; the fallback's flags are not checked.
        assertEquals(web.getData(), shadowOf(hub).getNextStartedActivity().getData());
    }

    @Test
    public void backShowsTheExitDialogWhoseDownloadOpensTheStoreAndExitFinishes() {
        hub.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The positive button opens the store page; idling runs the click's posted work, and the
        // hub stays open.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.example.stickermaker", shadowOf(hub).getNextStartedActivity().getData().toString());
        assertFalse(hub.isFinishing());

        // A second back shows the dialog again; its negative button finishes the hub once the
        // looper idles.
        hub.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(hub.isFinishing());
    }
}
