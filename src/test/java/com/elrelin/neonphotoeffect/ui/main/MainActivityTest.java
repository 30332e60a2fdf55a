/*
 * Exercises the hub screen by clicking its buttons, drawer items and back, then reading what it
 * started. Before each test, setUp installs a fake media store with two photos, mirrors them as
 * Image entries in picked, and builds a fresh MainActivity. Each test acts through tap,
 * selectNavItem or onBackPressed, and each action is followed by draining the main looper so that
 * posted work finishes. The test then takes the next started intent from the activity's shadow and
 * checks its action, data, flags or extras. The helper opens receives that intent along with the
 * expected activity class. drawFrames advances drawing and time so the drawer's animated state can
 * settle before it is checked.
 */
package com.elrelin.neonphotoeffect.ui.main;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static com.solvenor.catcamera.collage.ScreenTestSupport.opens;
import static com.solvenor.catcamera.collage.ScreenTestSupport.throughPicker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;

import app.config.PrefsStore;
import app.image.CloudStickerManager;

import com.darsh.multipleimageselect.models.Image;
import com.elrelin.neonphotoeffect.R;
import com.elrelin.neonphotoeffect.ui.neon.NeonEffectsActivity;
import com.solvenor.catcamera.FakeMediaStore;
import com.solvenor.catcamera.collage.CollageActivity;
import com.solvenor.catcamera.frame.FramesActivity;
import com.solvenor.catcamera.freestyle.FreeStyleActivity;
import com.solvenor.catcamera.myphoto.ListImageActivity;
import com.solvenor.catcamera.test.BodyShapeTestActivity;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tests use this application for permission grants, resources and the sticker manager's files.
     */
    private Application app;
    /**
     * Built in setUp. One test replaces it with a second instance created after its server has
     * started.
     */
    private MainActivity hub;
    /**
     * Holds two entries with ids 1 and 2, in the order the tests expect them back in list extras.
     */
    private final ArrayList<Image> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        // Both photos go into the same folder, each with its own numeric argument, and the
        // returned content URIs become the picked paths.
        Uri first = FakeMediaStore.add(app, "a.jpg", "Camera", 100, true);
        Uri second = FakeMediaStore.add(app, "b.jpg", "Camera", 200, true);
        // what the picker hands back on this SDK: content URIs
        picked.add(new Image(1, "a.jpg", first.toString(), false));
        picked.add(new Image(2, "b.jpg", second.toString(), false));
        // Built only after the fake store holds both photos, so anything the screen reads while it
        // is created already sees them.
        hub = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tap(int button) {
        // The click only queues some of its work, and idle runs it before the test reads the
        // started intent.
        hub.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void selectNavItem(int id) {
        // Dispatches the menu item by id with no flags, as a tap in the navigation view would.
        // idle then runs the posted follow-up.
        hub.mNavigationView.getMenu().performIdentifierAction(id, 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Draws frames for a second, as the screen would, so the drawer's slide runs to its end. */
    private void drawFrames() {
        View decor = hub.getWindow().getDecorView();
        // Reuses one bitmap the size of the laid-out decor for every frame.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            // Fifty rounds, each drawing once and advancing the looper clock by 20 ms, cover 50 *
            // 20 = 1000 ms of animation.
            decor.draw(new Canvas(frame));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void aNewerStickerVersionInTheRemoteConfigDownloadsTheStickerTree() throws Exception {
        // Starts ContentServer before a second hub is built, because the hub from setUp was
        // created while the server was not running.
        ContentServer.start();
        hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 200 times with a 20 ms sleep, about 4 seconds, while the stored version is
        // still 0. If it times out, the assert below fails.
        for (int i = 0; i < 200 && PrefsStore.getInstance().get("neon_sticker_version", Long.class) == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Requires exactly version 1 to be stored and a non-empty sticker tree file to be written.
        assertEquals(1L, (long) PrefsStore.getInstance().get("neon_sticker_version", Long.class));
        assertTrue(CloudStickerManager.getInstance().getTreeFile(app).length() > 0);
    }

    @Test
    public void neonOpensWithTheChosenPhotosPath() {
        // Only the first picked image's path is expected as photo_path.
        Intent neon = throughPicker(hub, picked, R.id.btnPhotoNeon, 2008, 1, 0);
        assertEquals(picked.get(0).path, neon.getStringExtra("photo_path"));
        opens(NeonEffectsActivity.class, neon);
    }

    @Test
    public void bodyShapeOpensWithTheChosenImagesPath() {
        Intent bodyShape = throughPicker(hub, picked, R.id.btnBodyShape, 2007, 1, 0);
        assertEquals(picked.get(0).path, bodyShape.getStringExtra("image_path"));
        opens(BodyShapeTestActivity.class, bodyShape);
    }

    @Test
    public void collageOpensWithUpToNineChosenImages() {
        Intent collage = throughPicker(hub, picked, R.id.btnPhotoCollage, 2000, 0, 9);
        // The whole picked list must arrive as list_image, in the same order.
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
        tap(R.id.btnPhotoFrame);
        // Photo frame needs no picker or permission, so a single click is enough to start the next
        // screen.
        opens(FramesActivity.class, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void myPhotoOpensTheListOnceReadingStorageIsGranted() {
        tap(R.id.btnMyPhoto);
        // The shadow records the permission request, which supplies the request code and
        // permissions passed back below.
        ShadowActivity.PermissionsRequest request = shadowOf(hub).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // nothing opens before the grant but the system's permission prompt
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(hub).getNextStartedActivity().getAction());

        // Grants the permission in the shadow application first, so any check the callback makes
        // passes. The result is then delivered by hand, with the request's own code and
        // permissions.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        hub.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        opens(ListImageActivity.class, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void moreAppFromTheButtonAndTheDrawerSearchesTheStoreByDeveloper() {
        tap(R.id.btnMoreApp);
        Intent market = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:Photo Apps Studio", market.getData().toString());
        // Masking the actual flags with these three checks that all of them are set, while other
        // flags are allowed.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        assertEquals(flags, market.getFlags() & flags);

        // Passing false opens the drawer without animation, so it is open at once.
        hub.mDrawerLayout.openDrawer(GravityCompat.START, false);
        selectNavItem(R.id.moreAppNav);
        // The drawer item must start the same store search data as the button did.
        assertEquals(market.getData(), shadowOf(hub).getNextStartedActivity().getData());
        // Frames are drawn so the drawer's close animation finishes before its state is checked.
        drawFrames();
        assertFalse(hub.mDrawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void shareFromTheDrawerSendsTheStoreLinkAsText() {
        selectNavItem(R.id.shareNav);
        Intent share = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must be exactly this store link for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=com.elrelin.neonphotoeffect", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksBeforeExiting() {
        // With the drawer open, the first back only closes the drawer, and no exit dialog appears
        // yet.
        hub.mDrawerLayout.openDrawer(GravityCompat.START, false);
        hub.onBackPressed();
        drawFrames();
        assertFalse(hub.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // The second back asks for confirmation. Here the positive button dismisses the dialog and
        // the screen stays.
        hub.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the app?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(hub.isFinishing());

        // A third back opens a new dialog, and its negative button is the one that finishes the
        // screen.
        hub.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(hub.isFinishing());
    }
}
