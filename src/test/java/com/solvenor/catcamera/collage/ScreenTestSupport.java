/*
 * Helpers shared by the screen tests. images() writes solid PNGs and wraps them as picker results.
 * throughPicker() plays a hub's round trip through AlbumSelectActivity: it clicks the button,
 * checks the request, returns the images and yields whatever the hub starts next. waitFor(),
 * click() and tap() each end by idling the main looper, so the work a step posts has run before
 * the test asserts. The class holds no state.
 */
package com.solvenor.catcamera.collage;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the screen tests share: picked images, the hubs' picker round trip, waiting for workers, taps. */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** count solid images of color as the picker hands them over (extra list_image / images). */
    public static ArrayList<Image> images(Context context, int count, int color) throws IOException {
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each file is named by color and index, so calls with the same color overwrite the
            // same files. Ids restart at 0 on every call, so lists joined from two calls carry
            // repeated ids.
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = new File(context.getFilesDir(), "picked_" + color + "_" + i + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(new Image(i, file.getName(), file.getAbsolutePath(), true));
        }
        return images;
    }

    /** Runs the main looper until the screen's worker threads have brought about condition. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of idle plus 20 ms sleep (about 5 s). The final idle lets a condition
        // met by the last posted task still pass.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A click on view, and what it set off on the main thread. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up at (x, y) of view. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and are 50 ms apart, short enough to count as a tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // The events are recycled only after both have been dispatched.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps button on hub; checks the picker request; returns the picker's RESULT_OK with picked
     * (only the first for type 1); gives what the hub opens.
     */
    public static Intent throughPicker(Activity hub, ArrayList<Image> picked, int button, int requestCode, int type, int limit) {
        click(hub.findViewById(button));
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(requestCode, pick.requestCode);
        assertEquals(type, pick.intent.getIntExtra("type", -1));
        assertEquals(limit, pick.intent.getIntExtra("limit", 0));
        // Type 1 takes only the first image, so picked must not be empty.
        ArrayList<Image> images = new ArrayList<>(type == 1 ? picked.subList(0, 1) : picked);
        // receiveResult delivers the result to the hub's onActivityResult for the recorded
        // request.
        shadowOf(hub).receiveResult(pick.intent, RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        // Null if the hub started nothing in response to the result.
        return shadowOf(hub).getNextStartedActivity();
    }

    /** Checks that intent is for screen, and opens it. */
    public static <T extends Activity> T opens(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
