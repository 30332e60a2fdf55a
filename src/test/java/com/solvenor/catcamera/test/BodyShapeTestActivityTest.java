/*
 * Robolectric tests for BodyShapeTestActivity, which is opened before each test with a 400 by 300
 * red PNG from the cache directory and closed after it. Each tab leaves the story view with
 * exactly one tool listener, held in one of four private fields. spy swaps that field for a
 * recording proxy that still forwards every call, so a test can check both what the deformer is
 * told and that the sticker keeps responding. The tests cast stickers 0, 1 and 2 of the story view
 * to ChestSticker, HipSticker and WaistSticker; single touches go through the story view's parent,
 * and two-finger touches go straight to the story view.
 */
package com.solvenor.catcamera.test;

import static com.solvenor.catcamera.collage.ScreenTestSupport.tap;
import static com.solvenor.catcamera.collage.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.solvenor.catcamera.ShareActivity;
import com.solvenor.storyview.widget.StoryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.camera.AppResources;
import app.icons.sticker.ChestSticker;
import app.icons.sticker.HipSticker;
import app.icons.sticker.Sticker;
import app.icons.sticker.WaistSticker;
import storyview.listener.DragListener;
import storyview.listener.RotateListener;
import storyview.listener.SkewListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyShapeTestActivityTest {
    private ActivityController<BodyShapeTestActivity> controller;
    private BodyShapeTestActivity activity;
    private StoryView storyView;

    /** Opens the screen as the hubs do after the picker: extra image_path = the picked image. */
    @Before
    public void open() throws Exception {
        // The image is written as a real file because the screen is given only its path, in the
        // image_path extra.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodyShapeTestActivity.class)
                .putExtra("image_path", photo.getPath());
        // setup takes the activity to resumed and visible, so its views have sizes for drawing and
        // touch.
        controller = Robolectric.buildActivity(BodyShapeTestActivity.class, intent).setup();
        activity = controller.get();
        storyView = activity.findViewById(AppResources.id.story_view);
        ImageView glView = activity.findViewById(AppResources.id.gl_surface_view);
        // The photo arrives asynchronously; this polls for up to about five seconds, idling the
        // main looper each round, until the image view has a drawable.
        for (int i = 0; i < 500 && glView.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the photo is shown", glView.getDrawable());
    }

    @After
    public void close() {
        // Destroys the activity, so every test starts on a fresh one.
        controller.close();
    }

    @Test
    public void chestModeDragReportsTheNewCentreToTheChestDeformer() throws Exception {
        // btn_slim sets the chest listener that spy then wraps.
        activity.findViewById(AppResources.id.btn_slim).performClick();
        List<float[]> calls = new ArrayList<>();
        List<String> names = spy("chestListener", DragListener.class, calls);
        // Starting the drag on the chest centre makes it grab the chest sticker.
        PointF start = storyView.getStickers().get(0).getCenter();

        gesture(start.x, start.y, 30, 20);

        // The move gives one onDrag and the lift gives onDragEnd, with no other call.
        assertEquals(List.of("onDrag", "onDragEnd"), names);
        for (float[] args : calls) {
            // Both calls carry the moved centre: a centre at (100, 80) is reported as (130, 100).
            assertEquals(start.x + 30, args[0], 0.5f);
            assertEquals(start.y + 20, args[1], 0.5f);
        }
    }

    @Test
    public void resizingTheWaistBoxReportsEachAxisToTheWaistEffect() throws Exception {
        activity.findViewById(AppResources.id.btn_waist).performClick();
        List<float[]> calls = new ArrayList<>();
        List<String> names = spy("waistListener", SkewListener.class, calls);
        // Index 2 of the sticker list is the waist box.
        WaistSticker waist = (WaistSticker) storyView.getStickers().get(2);
        // The width-to-height ratio before the drag, compared at the end.
        float ratio = waist.getShapeWidth() / waist.getShapeHeight();
        // The test places the waist box's control icon 30 px beyond the bottom-right corner on
        // both axes, so the drag starts on the icon rather than inside the box.
        PointF icon = drawnIcon(waist, 30);

        // The drag is 40 across and 10 down; a uniform scale would keep the ratio and fail the
        // last assertion.
        gesture(icon.x, icon.y, 40, 10);

        assertEquals(List.of("onSkewing", "onSkewed"), names);
        for (float[] args : calls) {
            // Each call reports the box's current width and height; the move and the lift end at
            // the same point, so both match the final size.
            assertEquals(waist.getShapeWidth(), args[0], 0.5f);
            assertEquals(waist.getShapeHeight(), args[1], 0.5f);
        }
        // The ratio changed, so width and height were resized on their own.
        assertNotEquals(ratio, waist.getShapeWidth() / waist.getShapeHeight(), 0.01f);
    }

    @Test
    public void resizingTheHipBoxReportsWidthAndHeightToTheHipDeformer() throws Exception {
        // btn_jaw is the tab that installs hipListener, as the table in the next test also shows.
        activity.findViewById(AppResources.id.btn_jaw).performClick();
        List<float[]> calls = new ArrayList<>();
        List<String> names = spy("hipListener", RotateListener.class, calls);
        HipSticker hip = (HipSticker) storyView.getStickers().get(1);
        float width = hip.getShapeWidth();
        // Offset 0: for the hip box the test puts the icon right on the corner.
        PointF icon = drawnIcon(hip, 0);

        gesture(icon.x, icon.y, 20, 10);

        // Here onRotating and onRotated carry the hip box's width and height, not an angle.
        assertEquals(List.of("onRotating", "onRotated"), names);
        // Dragging the corner outwards must grow the box.
        assertTrue(hip.getShapeWidth() > width);
        for (float[] args : calls) {
            assertEquals(hip.getShapeWidth(), args[0], 0.5f);
            assertEquals(hip.getShapeHeight(), args[1], 0.5f);
        }
    }

    @Test
    public void eachTabLeavesOnlyItsOwnToolListeningToTheStoryView() throws Exception {
        // Slim and waist come back at the end, so a tab picked again after others must register
        // its listener anew.
        int[] tabs = {AppResources.id.btn_slim, AppResources.id.btn_leg, AppResources.id.btn_waist,
                AppResources.id.btn_jaw, AppResources.id.btn_slim, AppResources.id.btn_waist};
        // own[i] names the one field expected to be non-null after tabs[i]; btn_leg pairs with
        // faceListener.
        String[] own = {"chestListener", "faceListener", "waistListener", "hipListener", "chestListener", "waistListener"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            for (String field : new String[]{"chestListener", "hipListener", "waistListener", "faceListener"}) {
                Field f = StoryView.class.getDeclaredField(field);
                f.setAccessible(true);
                // Every other field must be null, so a listener left over from an earlier tab
                // fails here.
                assertEquals(field + " after tab " + i, field.equals(own[i]), f.get(storyView) != null);
            }
        }
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheScreenWithAMessageAndATabTappedMeanwhileWaits() throws Exception {
        // gone.png is never written, so the path leads to no file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodyShapeTestActivity.class)
                .putExtra("image_path", new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
        ActivityController<BodyShapeTestActivity> missing = Robolectric.buildActivity(BodyShapeTestActivity.class, intent).setup();
        // The tab is tapped while the failed load is still pending; the test then only needs the
        // screen to finish with the message.
        missing.get().findViewById(AppResources.id.btn_slim).performClick();

        waitFor(() -> missing.get().isFinishing());
        // The toast must carry the image_load_failed string.
        assertEquals(activity.getString(AppResources.Strings.image_load_failed), ShadowToast.getTextOfLatestToast());
        // Closed here because @After closes only the controller of the main activity.
        missing.close();
    }

    @Test
    public void holdingTheSliderHidesTheControlsForBeforeAndAfter() {
        // The chest tool is chosen first so that there are controls to draw.
        activity.findViewById(AppResources.id.btn_slim).performClick();
        SeekBar bar = activity.findViewById(AppResources.id.seek_bar);
        long t = SystemClock.uptimeMillis();
        // Before any touch, the frame shows the chest controls.
        assertTrue(drawsControls());

        // The coordinates are in the bar's own frame, at its centre; while the slider is held the
        // controls must disappear.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertFalse(drawsControls());
        // Lifting 10 ms later must bring them back.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertTrue(drawsControls());
    }

    @Test
    public void spreadingTwoFingersOnTheChestCircleScalesItByTheirDistance() throws Exception {
        activity.findViewById(AppResources.id.btn_slim).performClick();
        List<float[]> calls = new ArrayList<>();
        List<String> names = spy("chestListener", DragListener.class, calls);
        ChestSticker chest = (ChestSticker) storyView.getStickers().get(0);
        float radius = chest.getRadius();
        PointF c = chest.getCenter();
        long t = SystemClock.uptimeMillis();

        // The first finger lands 20 px left of the centre.
        storyView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.x - 20, c.y, 0));
        // ACTION_POINTER_DOWN with pointer index 1 shifted in: the second finger lands 20 px right
        // of the centre, 40 px from the first.
        storyView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c.x - 20, c.x + 20, c.y));
        // The second finger moves to 60 px right of the centre, so the gap becomes 80 px, twice
        // 40, and the radius is expected to double, for example from 50 to 100.
        storyView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, c.x - 20, c.x + 60, c.y));

        assertEquals(radius * 2, chest.getRadius(), 0.5f);
        // Only onScale is recorded, so the two-finger motion must not also be reported as a drag.
        assertEquals(List.of("onScale"), names);
        // onScale's first argument is the new radius.
        assertEquals(chest.getRadius(), calls.get(0)[0], 0.5f);
    }

    @Test
    public void undoInTheTouchToolUndoesTheStrokeOnceEvenAfterATapAndRedoBringsItBack() {
        // No tab has been tapped, so the test works in the touch tool; this drag draws one stroke.
        gesture(200, 200, 30, 20);
        // A tap on the parent must not add an undo step of its own.
        tap((View) storyView.getParent(), 100, 100);
        View plus = activity.findViewById(AppResources.id.btn_plus);
        // btn_plus undoes here; the first undo removes the stroke and shows no toast.
        plus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        plus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap left no step, so the second undo already meets an empty history.
        assertEquals("Nothing to undo!", ShadowToast.getTextOfLatestToast());

        // btn_minus redoes the stroke, so the next undo succeeds again without a toast, and the
        // count stays at the one toast from before.
        activity.findViewById(AppResources.id.btn_minus).performClick();
        plus.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void saveOpensShareWithTheSavedImage() {
        // Picks the save item from the options menu.
        shadowOf(activity).clickMenuItem(AppResources.id.action_save);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The share screen must receive the saved image's path.
        assertNotNull(next.getStringExtra("image_path"));
    }

    /**
     * Wraps the listener the deformer registered on the story view, so that each call is recorded
     * and then passed on to the deformer.
     */
    private List<String> spy(String field, Class<?> type, List<float[]> calls) throws Exception {
        Field f = StoryView.class.getDeclaredField(field);
        // The listener fields are private in StoryView.
        f.setAccessible(true);
        Object deformerListener = f.get(storyView);
        // The tab click must already have set the field; null would mean the tool is not
        // listening.
        assertNotNull("the deformer listens to the story view", deformerListener);
        List<String> names = new ArrayList<>();
        f.set(storyView, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            names.add(m.getName());
            // Records the first argument and, for two-argument callbacks, the second; one-argument
            // ones such as onScale get 0. Every spied method must take a float first, or the cast
            // fails.
            calls.add(new float[]{(Float) args[0], args.length > 1 ? (Float) args[1] : 0f});
            // Forwarding keeps the deformer working, so the sticker still moves and resizes during
            // the test.
            return m.invoke(deformerListener, args);
        }));
        return names;
    }

    /** Draws a frame, which places the control icon, and returns the icon's centre: the bottom-right corner pushed out by offset. */
    private PointF drawnIcon(Sticker sticker, float offset) {
        // The frame goes into a throwaway bitmap the size of the view; it is drawn only so that
        // the icon gets placed.
        storyView.draw(new Canvas(Bitmap.createBitmap(storyView.getWidth(), storyView.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] corners = sticker.getCornerPoints();
        return new PointF(corners[6] + offset, corners[7] + offset);
    }

    /** Whether a frame of the story view (no background of its own) shows anything. */
    private boolean drawsControls() {
        Bitmap frame = Bitmap.createBitmap(storyView.getWidth(), storyView.getHeight(), Bitmap.Config.ARGB_8888);
        storyView.draw(new Canvas(frame));
        // Reads the whole frame; any non-zero pixel counts as a drawn control, while untouched
        // pixels stay 0.
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        for (int pixel : pixels) {
            if (pixel != 0) {
                return true;
            }
        }
        return false;
    }

    /** A two-finger event on the line y: finger 0 at x0, finger 1 at x1. */
    private static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        // Finger 0 keeps the default id 0 and finger 1 is given id 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[1].x = x1;
        at[0].y = at[1].y = y;
        long t = SystemClock.uptimeMillis();
        // Two pointers, with no meta or button state, a precision of 1, and device, edge flags,
        // source and flags all 0; the down time and the event time are both now.
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * Down, one move and up, 10 ms apart and all sent to the parent; the up is at the end point,
     * so lifting adds no movement.
     */
    private void gesture(float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        View v = (View) storyView.getParent();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
