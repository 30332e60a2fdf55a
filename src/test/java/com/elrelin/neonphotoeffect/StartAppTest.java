/*
 * Launches the app the way the Android host would and checks that every launcher screen hands off
 * to a next screen. The test starts the application, asks the package manager for this package's
 * launcher activities, and passes each one to show. show builds the activity, runs its pending
 * main-thread work, prints its name and saves a picture of it through snapshot. runUntilNextScreen
 * then polls that activity until it starts another one, and show is called again with that intent.
 * The only state the methods share is the fixed pixel size and the main looper.
 */
package com.elrelin.neonphotoeffect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the app as the Android host would: the application, then each launcher activity of the
 * manifest, letting it run until it opens the next screen, which is started in turn. Prints which
 * activity shows and writes target/screenshots/&lt;activity&gt;.png for each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {
    /**
     * The qualifier's 360x640dp at xhdpi (2 pixels per dp) gives 360*2 = 720 by 640*2 = 1280
     * pixels, so pictures match the configured screen.
     */
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    private static Activity show(Intent intent) throws Exception {
        // The intent must name an explicit component. asSubclass throws ClassCastException if the
        // named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible before
        // it is returned.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs tasks posted during startup so the picture shows the screen after its first round
        // of work.
        shadowOf(getMainLooper()).idle();
        System.out.println("Showing: " + screen.getName());
        snapshot(activity, screen.getName());
        return activity;
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor to the full 720x1280 size, whatever size the window was
        // given.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
        // A fresh ARGB_8888 bitmap starts fully transparent, so anything drawn onto it will differ
        // from the blank one built for the last check.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on first use. The result is not checked because the folder
        // may already exist.
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect. The assert fails the test if
            // encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("  picture: " + out.getPath());
        // Compares against an untouched bitmap of the same size, so a screen that paints no pixel
        // at all fails with its class name.
        assertFalse(name + " drew nothing", bitmap.sameAs(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));
    }

    /** Runs the main looper (and the real clock the screen's own threads sleep on) until it opens another screen. */
    private static Intent runUntilNextScreen(Activity activity) throws InterruptedException {
        // The loop allows 400 rounds of 50 ms, about 20 seconds of real time. It returns null if
        // nothing was started, and the caller asserts on that.
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            // A real sleep lets the screen's own threads advance in wall time. idle then runs
            // whatever they posted to the main thread.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            // getNextStartedActivity removes the intent from the shadow's queue, so each started
            // screen is seen once.
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void startsEachLauncherOnToItsHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Limiting the launcher query to the app's own package keeps other installed launchers out
        // of the list.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertFalse("no launcher activity in the manifest", entries.isEmpty());

        for (ResolveInfo entry : entries) {
            // Copies the action and category, pins the resolved class, and adds NEW_TASK as a
            // launcher would.
            Intent launch = new Intent(launcher).setClassName(app, entry.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity splash = show(launch);
            Intent hub = runUntilNextScreen(splash);
            // If the launcher screen never opens another screen within the polling window, the
            // test fails with that launcher's name.
            assertNotNull(entry.activityInfo.name + " opened nothing", hub);
            show(hub);
        }
    }
}
