/*
 * Lays out four body-shape stickers (chest, hip, waist, face) over its child views and lets the
 * user move, scale and rotate whichever one setShapeMode selects. Touch input flows from
 * onTouchEvent through handleTouchDown, handleMove and handleTouchUp. touchMode records the
 * gesture kind, and savedMatrix holds the sticker matrix at the gesture start, so each move
 * rebuilds the transform from that snapshot. After each change the listener matching shapeMode
 * gets the new centre or size. The default stickers are attached through post() until the view is
 * laid out, so index-based calls such as setShapeMode and the get*Data methods need the stickers
 * list to be filled first.
 */
package com.solvenor.storyview.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.icons.R;
import app.icons.StoryIcon;
import storyview.sticker.OperationIconEvent;
import storyview.sticker.TransformIconEvent;
import storyview.listener.DragListener;
import storyview.listener.ResizeListener;
import storyview.listener.RotateListener;
import storyview.listener.SkewListener;
import app.icons.sticker.ChestSticker;
import app.icons.sticker.DrawableSticker;
import app.icons.sticker.FaceSticker;
import app.icons.sticker.HipSticker;
import app.icons.sticker.Sticker;
import app.icons.sticker.WaistSticker;
import app.icons.util.DensityUtils;
import app.icons.util.GeometryUtils;
import app.icons.util.ImageUtils;

import com.solvenor.storyview.model.ChestData;
import com.solvenor.storyview.model.FaceData;
import com.solvenor.storyview.model.HipData;
import com.solvenor.storyview.model.WaistData;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * customView for draw, support Chest, Hip, Waist, Face
 */
public class StoryView extends FrameLayout {

    /**
     * These are icon positions as returned by StoryIcon.getGravity(). drawControls also handles
     * CENTER + 1 and CENTER + 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ControlType {
        /**
         * Compared with StoryIcon.getGravity() in drawControls to pick the corner or edge midpoint
         * an icon is placed on.
         */
        int TOP_LEFT = 0;
        int TOP_RIGHT = 1;
        int BOTTOM_LEFT = 2;
        int BOTTOM_RIGHT = 3;
        int CENTER = 4;
    }

    private static final String TAG = StoryView.class.getName();

    /**
     * In dp; init converts it to pixels and every set*Icons method applies that value as each
     * icon's radius, which findTouchedIcon uses as the hit radius.
     */
    private static final float DEFAULT_ICON_SIZE = 12f;

    /**
     * Selects which of the four default stickers becomes current (mode minus one is its index in
     * stickers) and which listener receives change callbacks.
     */
    public @interface ShapeMode {
        int NONE = 0;
        int CHEST = 1;
        int HIP = 2;
        int WAIST = 3;
        int FACE = 4;
    }


    @ShapeMode
    private int shapeMode;


    /**
     * Largest gap in milliseconds between two ACTION_UP events for the second tap to also count as
     * a double click.
     */
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;

    /**
     * When true, onTouchEvent and onInterceptTouchEvent fall back to plain FrameLayout behaviour,
     * so no sticker can be moved.
     */
    public boolean locked;
    private boolean constrained;

    public OnStickerOperationListener onStickerOperationListener;
    private OnTransformListener onTransformListener;
    /**
     * showControls gates drawSticker as a whole; showBorder only gates the outline lines drawn in
     * drawControls.
     */
    private boolean showControls, showBorder = false;
    /**
     * The sticker that touches, key commands and drawing act on; null means nothing is drawn or
     * transformed.
     */
    public Sticker currentSticker = null;


    /**
     * Order matters: addDefaultStickers puts chest at 0, hip at 1, waist at 2 and face at 3, and
     * setShapeMode and the get*Data methods read those fixed indices.
     */
    public List<Sticker> stickers = new ArrayList<>();
    /**
     * One icon list per sticker class; getIconForCurrent returns the list that matches the class
     * of currentSticker.
     */
    public List<StoryIcon> chestIcons = new ArrayList<>();
    public List<StoryIcon> hipIcons = new ArrayList<>();
    public List<StoryIcon> waistIcons = new ArrayList<>();
    public List<StoryIcon> faceIcons = new ArrayList<>();
    /**
     * Icon hit on ACTION_DOWN; it receives the move and up events while touchMode is 3.
     */
    private StoryIcon activeIcon;
    private float iconSize;
    private Paint iconPaint;

    private DragListener chestListener;

    private RotateListener hipListener;

    private SkewListener waistListener;

    private ResizeListener faceListener;

    private final RectF viewBounds = new RectF();
    /**
     * When false, onInterceptTouchEvent takes every event away from the child views.
     */
    private boolean dispatchToChild;

    private final Matrix tempMatrix = new Matrix();
    /**
     * Snapshot of the sticker matrix taken at the start of a gesture. Each move copies it into
     * workMatrix and applies the total change since touch-down, so per-event rounding does not
     * build up.
     */
    public final Matrix savedMatrix = new Matrix();
    public final Matrix workMatrix = new Matrix();

    /**
     * Four mapped corners as x,y pairs, refilled on every drawControls call.
     */
    public final float[] stickerPoints = new float[8];
    private final float[] scratchPoints = new float[8];
    /**
     * Scratch buffers handed to getMappedCenterPoint; touchPointBuffer is also reused by
     * isTouchOnSticker.
     */
    private final float[] centerBuffer = new float[2];
    private final float[] touchPointBuffer = new float[2];

    /**
     * Pivot for scaling and rotating. getCenterPoint and getMidPoint both write into this same
     * object and return it, so their results are shared state and are overwritten on the next
     * call.
     */
    public PointF center = new PointF();
    /**
     * Pointer distance from center (or between two fingers) at gesture start; it is the divisor in
     * scaleStickerByPinch.
     */
    public float startRadius = 0f;

    private float startAngle = 0f;
    /**
     * 0 idle, 1 single-finger press on a sticker, 2 two-finger pinch, 3 icon drag, 4 click
     * recognised on release; handleTouchUp resets it to 0.
     */
    public int touchMode = 0;
    public float touchDownX;
    public float touchDownY;
    /**
     * Movement in pixels on each axis below which a release counts as a click.
     */
    private final int touchSlop;


    /**
     * Uptime of the previous ACTION_UP handled by handleTouchUp, recorded whether or not that
     * release was a click.
     */
    private long lastClickTime = 0;
    private int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;


    public final Paint linePaint = new Paint();

    public StoryView(Context context) {
        this(context, null);
    }

    public StoryView(Context context, AttributeSet atts) {
        this(context, atts, 0);
    }

    public StoryView(Context context, AttributeSet atts, int defaultStyle) {
        super(context, atts, defaultStyle);
        // Read before init so touch handling has the slop value as soon as the view exists.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    /**
     * Runs from the runnable posted by addStickerAt, by which time the view has a size for
     * positioning and scaling.
     */
    private void attachStickerDeferred(final Sticker sticker, final int position) {
        attachSticker(sticker, position);
    }

    /**
     * Scales about the view origin (0,0) by the width ratio only. For example, a width change from
     * 1080 to 540 gives s = 0.5, which halves the sticker and its distance from the top-left
     * corner.
     */
    private void rescaleSticker(Sticker sticker, int w, int h, int ow, int oh){
        float s = w * 1f / ow;
        sticker.getMatrix().postScale(s, s);
        sticker.onMatrixChanged();
    }

    /**
     * Hook called by handleTouchUp on a click; its body is empty, so only the listener callback
     * has an effect.
     */
    private void onStickerPressed(MotionEvent motionEvent) {
    }

    private void onStickerDoubleTapped(MotionEvent motionEvent) {
    }

    /**
     * Returns the live icon list for the current sticker's class, or an empty list when nothing or
     * another type is selected, so findTouchedIcon and drawControls then do nothing.
     */
    private List<StoryIcon> getIconForCurrent() {

        if(currentSticker instanceof ChestSticker) {
            return chestIcons;
        }
        else if(currentSticker instanceof HipSticker) {
            return hipIcons;
        }
        else if(currentSticker instanceof WaistSticker) {
            return waistIcons;
        }
        else if(currentSticker instanceof FaceSticker) {
            return faceIcons;
        } else return Collections.emptyList();

    }


    /**
     * The add order fixes the indices used by setShapeMode. During init the view is not laid out
     * yet, so each addSticker only posts its attach and the list fills after layout.
     */
    private void addDefaultStickers() {

        // Add defaults
        addSticker(new ChestSticker());
        addSticker(new HipSticker());
        addSticker(new WaistSticker());
        addSticker(new FaceSticker());
        currentSticker = null;
    }


    /**
     * Gives each icon the shared iconSize radius before copying the icons into the field list,
     * replacing its previous contents.
     */
    private void setWaistIcons(List<StoryIcon> waistIcons) {
        for (StoryIcon icon : waistIcons) {
            icon.setRadius(iconSize);
        }
        this.waistIcons.clear();
        this.waistIcons.addAll(waistIcons);
        invalidate();
    }

    private void init() {
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.BLACK);



        // Must be computed before loadDefaultIcons, because the set*Icons methods apply iconSize
        // as the radius.
        iconSize = DensityUtils.dpToPx(getContext(), DEFAULT_ICON_SIZE);
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadDefaultIcons();
        addDefaultStickers();
        shapeMode = ShapeMode.NONE;
        showControls = true;

    }



    /**
     * Moves one pixel per call in view coordinates (postTranslate), so the direction ignores the
     * sticker's rotation. An unknown key leaves the matrix unchanged but still refreshes and
     * redraws.
     */
    public void moveStickerByKey(String key) {
        Sticker currentSticker = getCurrentSticker();
        // translate
        if(currentSticker != null) {
            Matrix matrix = currentSticker.getMatrix();
            switch (key){
                case "up":
                    matrix.postTranslate(0, -1);
                    break;
                case "down":
                    matrix.postTranslate(0, 1);
                    break;
                case "left":
                    matrix.postTranslate(-1, 0);
                    break;
                case "right":
                    matrix.postTranslate(1, 0);
                    break;
            }
            currentSticker.onMatrixChanged();
        }
        invalidate();

    }





    /**
     * Casts currentSticker to the class that matches shapeMode, which relies on setShapeMode
     * having picked the sticker at the matching index; NONE sends no callback.
     */
    public void notifyShapeScaled() {
        switch (shapeMode){


            case ShapeMode.CHEST:
                if(chestListener != null)
                    chestListener.onRotate(((ChestSticker) currentSticker).getRadius());
                break;
            case ShapeMode.HIP:
                if(hipListener != null)
                    hipListener.onRotated(((HipSticker) currentSticker).getShapeWidth(), ((HipSticker) currentSticker).getShapeHeight());
                break;
            case ShapeMode.WAIST:
                if(waistListener != null)
                    waistListener.onSkewed(((WaistSticker) currentSticker).getShapeWidth(), ((WaistSticker) currentSticker).getShapeHeight());
                break;
            case ShapeMode.FACE:
                if(faceListener != null)
                    faceListener.onHeightChange(((FaceSticker) currentSticker).getRadius());
                break;

        }
    }


    /**
     * Receives selection, click, double-click and drag-end events from touch handling, plus an
     * added event from attachSticker.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDoubleClicked(@NonNull Sticker sticker);

        void onStickerDragEnded(@NonNull Sticker sticker);

        void onStickerSelected(@NonNull Sticker sticker);

        void onStickerRemoved(@NonNull Sticker sticker);

        void onStickersCleared();

        void onBackgroundClicked();
    }

    public interface OnSpecialStickerListener {
        void onStickerAction(DrawableSticker sticker);
    }


    /**
     * Returns true to claim the gesture only when a control icon or the current sticker's body is
     * hit. Returning false on ACTION_DOWN means the view gets no further events for that gesture.
     * Icons are tested first, so an icon overlapping the sticker wins.
     */
    public boolean handleTouchDown(@NonNull MotionEvent motionEvent){
        touchMode = 1;
        touchDownX = motionEvent.getX();
        touchDownY = motionEvent.getY();
        // The centre must be known before startRadius and startAngle, since both are measured from
        // it.
        center = getCenterPoint();
        startRadius = distance(center.x, center.y, touchDownX, touchDownY);
        startAngle = angleBetween (center.x, center.y, touchDownX, touchDownY);
        activeIcon = findTouchedIcon();
        if (activeIcon != null) {

            if(currentSticker == null) return false;
            touchMode = 3;
            activeIcon.onIconMove(this, motionEvent);
            // Snapshot taken before the icon drag changes the matrix.
            savedMatrix.set(currentSticker.getMatrix());
            invalidate();
            return true;
        }

        if (currentSticker != null && isTouchOnSticker(currentSticker, touchDownX, touchDownY)) {
            savedMatrix.set(currentSticker.getMatrix());
            if(onStickerOperationListener != null){
                onStickerOperationListener.onStickerSelected(currentSticker);
            }
            invalidate();
            return true;
        }

        return false;
    }

    public boolean dispatchTouchDown(@NonNull MotionEvent motionEvent){

        return handleTouchDown(motionEvent);

    }

    /**
     * Recognises a click when touchMode is still 1 and the finger moved less than touchSlop on
     * both axes. For example, with a slop of 24, a press at (100,100) released at (110,90) is a
     * click. It is a double click too if the previous release was within minClickDelayTime.
     */
    public void handleTouchUp(@NonNull MotionEvent motionEvent){

        long eventTime = SystemClock.uptimeMillis();
        if (touchMode == 3 && activeIcon != null && currentSticker != null) {
            activeIcon.onIconUp(this, motionEvent);
        }



        if (touchMode == 1
                && Math.abs(motionEvent.getX() - touchDownX) < touchSlop && Math.abs(motionEvent.getY() - touchDownY) < touchSlop
                && currentSticker != null) {
            // Setting mode 4 here makes the drag-end block below skip clicks, so only real drags
            // report a drag end.
            touchMode = 4;
            onStickerPressed(motionEvent);
            if ( onStickerOperationListener != null) {
                onStickerOperationListener.onStickerClicked(currentSticker);
            }
            if (eventTime - lastClickTime < minClickDelayTime) {
                onStickerDoubleTapped(motionEvent);
                if ( onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDoubleClicked(currentSticker);
                }
            }
        }

        // Mode 1 here means the finger moved beyond the slop; modes 2 and 3 never reach these
        // callbacks.
        if (touchMode == 1) {
            if (currentSticker != null) {

                switch (shapeMode){
                    case ShapeMode.CHEST:
                        if(chestListener != null)
                            chestListener.onDragEnd(currentSticker.getCenter().x, currentSticker.getCenter().y);
                        break;
                    case ShapeMode.HIP:
                        if(hipListener != null)
                            hipListener.onRotateEnd(currentSticker.getCenter().x, currentSticker.getCenter().y);
                        break;
                    case ShapeMode.WAIST:
                        if(waistListener != null)
                            waistListener.onSkewEnd(currentSticker.getCenter().x, currentSticker.getCenter().y);
                        break;
                    case ShapeMode.FACE:
                        if(faceListener != null)
                            faceListener.onResizeEnd(currentSticker.getCenter().x, currentSticker.getCenter().y);
                        break;

                }

            }
            if (currentSticker != null && onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDragEnded(currentSticker);
            }
        }


        touchMode = 0;
        // Updated on every release, so the next double-click test compares against this one.
        lastClickTime = eventTime;
        invalidate();


    }

    /**
     * Same casts as notifyShapeScaled; with shapeMode NONE nothing is sent.
     */
    public void notifyShapeChanged() {
        switch (shapeMode) {

            case ShapeMode.CHEST:
                if(chestListener != null)
                    chestListener.onRotate(((ChestSticker) currentSticker).getRadius());
                break;
            case ShapeMode.HIP:
                if(hipListener != null)
                    hipListener.onRotated(((HipSticker) currentSticker).getShapeWidth(), ((HipSticker) currentSticker).getShapeHeight());
                break;
            case ShapeMode.WAIST:
                if(waistListener != null)
                    waistListener.onSkewed(((WaistSticker) currentSticker).getShapeWidth(), ((WaistSticker) currentSticker).getShapeHeight());
                break;
            case ShapeMode.FACE:
                if(faceListener != null)
                    faceListener.onHeightChange(((FaceSticker) currentSticker).getRadius());
                break;

        }
    }
    @NonNull
    public StoryView setConstrained(boolean constrained) {
        this.constrained = constrained;
        // postInvalidate, unlike invalidate, may be called from a non-UI thread.
        postInvalidate();
        return this;
    }

    @NonNull
    public StoryView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    /**
     * Sets the double-click window in milliseconds that handleTouchUp uses.
     */
    @NonNull
    public StoryView setMinClickDelayTime(int minClickDelayTime) {
        this.minClickDelayTime = minClickDelayTime;
        return this;
    }

    @NonNull
    public StoryView setOnStickerOperationListener(
            @Nullable OnStickerOperationListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
        return this;
    }

    @NonNull
    public StoryView setOnTransformListener(@Nullable OnTransformListener onTransformListener) {
        this.onTransformListener = onTransformListener;
        return this;
    }

    /**
     * Position 1 sets none of the flags 2, 4, 8 or 16 that positionSticker checks, so the sticker
     * is centred.
     */
    @NonNull
    public StoryView addSticker(@NonNull Sticker sticker) {
        return addStickerAt(sticker, 1);
    }

    /**
     * x and y are the free space around the sticker. The default offset is half of it; a flag
     * moves it to a quarter or three quarters. For example, a 1000 px wide view and a 200 px
     * sticker give x = 800: centred 400, left 200, right 600. Top beats bottom and left beats
     * right. The offset is added to the existing matrix.
     */
    public void positionSticker(@NonNull Sticker sticker, int position) {
        float x = (getWidth() - sticker.getWidth());
        float y = (getHeight() - sticker.getHeight());

        float offsetY = y / 2;
        float offsetX = x / 2;

        // position flags: 2 = top, 16 = bottom, 4 = left, 8 = right
        if ((position & 2) > 0) {
            offsetY = y / 4;
        } else if ((position & 16) > 0) {
            offsetY = y * 0.75f;
        }

        if ((position & 4) > 0) {
            offsetX = x / 4;
        } else if ((position & 8) > 0) {
            offsetX = x * 0.75f;
        }

        sticker.getMatrix().postTranslate(offsetX, offsetY);
    }

    /**
     * Before layout, getWidth and getHeight are 0, so attaching is posted to run after the view
     * has a size.
     */
    public StoryView addStickerAt(@NonNull final Sticker sticker, final int position) {
        if (androidx.core.view.ViewCompat.isLaidOut(this)) {
            attachSticker(sticker, position);
        } else {
            post(() -> attachStickerDeferred(sticker, position));
        }
        return this;
    }

    public void setShowControls(boolean shouldShow) {
        showControls = shouldShow;
    }

    /**
     * Translates first, then scales by a quarter of the fit factor about the view centre. For
     * example, a 1000x2000 view and a 500x500 sticker give factors 2 and 4; the smaller, 2,
     * becomes 0.5, leaving a centred 250 px sticker.
     */
    public void attachSticker(@NonNull Sticker sticker, int position) {
        positionSticker(sticker, position);

        float width = this.getWidth();

        float height = this.getHeight();

        float scaleFactorWidth = width / sticker.getWidth();
        float scaleFactorHeight = height / sticker.getHeight();
        float scaleFactor = scaleFactorWidth > scaleFactorHeight ? scaleFactorHeight : scaleFactorWidth;

        Matrix matrix = sticker.getMatrix();

        matrix.postScale(scaleFactor / 4, scaleFactor / 4, getWidth() / 2, getHeight() / 2);


        stickers.add(sticker);
        if ( onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        sticker.onAdded();
        invalidate();
    }


    /**
     * Replaces the sticker matrix. It centres the sticker, then scales it by half of the ratio
     * along the view's shorter side. For example, a 1000x2000 view and a 500x250 sticker give
     * 1000/500 = 2, halved to 1, so the sticker stays 500 px wide.
     */
    public void fitStickerToView(@Nullable Sticker sticker){
        tempMatrix.reset();
        float width = this.getWidth();
        float height = this.getHeight();


        float sw = sticker.getWidth();
        float sh = sticker.getHeight();

        tempMatrix.postTranslate((width - sw) / 2, (height - sh) / 2);
        float scale = width < height ? width / sw : height / sh;

        tempMatrix.postScale(scale / 2, scale / 2, width / 2, height / 2);

        sticker.getMatrix().reset();
        sticker.setMatrix(tempMatrix);


        invalidate();
    }


    /**
     * Adds without positioning, scaling, an onStickerAdded callback or a redraw.
     */
    public StoryView addStickerToList(Sticker sticker){
        stickers.add(sticker);
        return this;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the current sticker and its controls appear on top of them.
        super.dispatchDraw(canvas);
        drawSticker(canvas);
    }

    /**
     * Euclidean distance, computed in double and returned as float.
     */
    public float distance(float x, float y, float x1, float y1) {
        double dx = x - x1;
        double dy = y - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Scales (and in mode 2 rotates) first, then reports the new size to the listener for
     * shapeMode, casting currentSticker to that mode's class.
     */
    public void handlePinchMove(@NonNull MotionEvent motionEvent) {

        scaleStickerByPinch(currentSticker, motionEvent);
        switch (shapeMode){


            case ShapeMode.CHEST:
                if(chestListener != null)
                    chestListener.onScale(((ChestSticker) currentSticker).getRadius());
                break;
            case ShapeMode.HIP:
                if(hipListener != null)
                    hipListener.onRotating(((HipSticker) currentSticker).getShapeWidth(), ((HipSticker) currentSticker).getShapeHeight());
                break;
            case ShapeMode.WAIST:
                if(waistListener != null)
                    waistListener.onSkewing(((WaistSticker) currentSticker).getShapeWidth() , ((WaistSticker) currentSticker).getShapeHeight());
                break;
            case ShapeMode.FACE:
                if(faceListener != null)
                    faceListener.onWidthChange(((FaceSticker) currentSticker).getRadius());
                break;

        }
    }

    /**
     * calculate the distance between the first two pointers
     */
    public float pointerDistance(@Nullable MotionEvent event) {
        // With fewer than two pointers the result is 0.
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    public void scaleStickerByPinch(@Nullable Sticker iSticker, @NonNull MotionEvent event) {
        if (iSticker == null) {
            return;
        }
        // The scale is the pointer's distance from center (with two fingers, mode 2, their distance
        // apart) over startRadius, always applied to savedMatrix: 100 px at the start and 150 px
        // now give 1.5. Two fingers also turn the shape by the change of their angle.
        // startRadius must be non-zero.
        float dist = touchMode == 2 ? pointerDistance(event) : distance(center.x, center.y, event.getX(), event.getY());

        workMatrix.set(savedMatrix);
        workMatrix.postScale(dist / startRadius, dist / startRadius, center.x, center.y);
        if (touchMode == 2) workMatrix.postRotate(pointerAngle(event) - startAngle, center.x, center.y);

        currentSticker.setMatrix(workMatrix);
    }

    @NonNull
    public PointF getCenterPoint() {
        if (currentSticker == null) {
            center.set(0f, 0f);
            return center;
        }
        currentSticker.getMappedCenterPoint(center, centerBuffer, touchPointBuffer);
        return center;
    }

    /**
     * Reads the sticker at index 0; width, height and radius all take the same radius value.
     */
    public ChestData getChestData() {
        ChestData data = new ChestData ();
        data.setCenter(stickers.get(0).getCenter());
        data.setWidth(((ChestSticker)stickers.get(0)).getRadius());
        data.setHeight(((ChestSticker)stickers.get(0)).getRadius());
        data.setRadius(((ChestSticker)stickers.get(0)).getRadius());

        return data;
    }

    @Nullable
    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Reads the face sticker at index 3; width, height and radius all take its radius.
     */
    public FaceData getFaceData() {
        FaceData data = new FaceData ();
        data.setCenter(stickers.get(3).getCenter());
        data.setWidth(((FaceSticker)stickers.get(3)).getRadius());
        data.setHeight(((FaceSticker)stickers.get(3)).getRadius());
        data.setRadius(((FaceSticker)stickers.get(3)).getRadius());

        return data;
    }

    /**
     * Reads the hip sticker at index 1.
     */
    public HipData getHipData() {
        HipData data = new HipData ();
        data.setCenter(stickers.get(1).getCenter());
        data.setWidth(((HipSticker)stickers.get(1)).getShapeWidth());
        data.setHeight(((HipSticker)stickers.get(1)).getShapeHeight());
        return data;
    }



    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }

    @Nullable
    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public OnTransformListener getOnTransformListener() {
        return onTransformListener;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Reads the waist sticker at index 2, including its inset.
     */
    public WaistData getWaistData() {
        WaistData data = new WaistData ();
        data.setCenter(stickers.get(2).getCenter());
        data.setWidth(((WaistSticker)stickers.get(2)).getShapeWidth());
        data.setHeight(((WaistSticker)stickers.get(2)).getShapeHeight());
        data.setInset(((WaistSticker)stickers.get(2)).getInset());

        return data;
    }

    /**
     * calculate the mid point of the first two fingers
     */
    @NonNull
    public PointF getMidPoint(@Nullable MotionEvent event) {
        // Writes into the shared center field. For example, pointers at (100,200) and (300,400)
        // give (200,300), which becomes the pinch pivot.
        if (event == null || event.getPointerCount() < 2) {
            center.set(0, 0);
            return center;
        }
        float x = (event.getX(0) + event.getX(1)) / 2f;
        float y = (event.getY(0) + event.getY(1)) / 2f;
        center.set(x, y);

        return center;
    }

    /**
     * calculate the degree between two points
     */
    public float angleBetween(float x, float y, float x1, float y1) {

        float tx = x - x1;
        float ty = y - y1;
        float theta = (float) Math.atan2(ty, tx);


        return (float) Math.toDegrees(theta);
    }

    /**
     * calculate the degree of the line which constructed by two POINT
     */
    public float pointerAngle(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return angleBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }


    /**
     * The chest, hip and face lists share one StoryIcon instance with an OperationIconEvent; the
     * waist list gets its own icon with a TransformIconEvent. Because the instance is shared,
     * placing it for one shape moves it for the others.
     */
    public void loadDefaultIcons() {

        StoryIcon chestIcon = new StoryIcon(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_control), StoryIcon.POSITION_BOTTOM_RIGHT);
        chestIcon.setListener(new OperationIconEvent());
        setChestIcon(Arrays.asList(chestIcon));

        StoryIcon waistIcon = new StoryIcon(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_control), StoryIcon.POSITION_BOTTOM_RIGHT);
        waistIcon.setListener(new TransformIconEvent());

        setChestIcon(Arrays.asList(chestIcon));
        setHipIcons(Arrays.asList(chestIcon));
        setWaistIcons(Arrays.asList(waistIcon));
        setFaceIcons(Arrays.asList(chestIcon));

    }

    /**
     * Rotates about the icon's own centre before translating, so the pivot is in the icon's local
     * coordinates. It then moves the icon so its centre lands at (x, y). The stored centre is what
     * findTouchedIcon tests against, so hit-testing uses the last drawn position.
     */
    public void placeIcon(@NonNull StoryIcon icon, float x, float y, float degrees) {
        icon.setCenterX(x);
        icon.setCenterY(y);
        icon.getMatrix().reset();
        icon.getMatrix().postRotate(degrees, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.getMatrix().postTranslate(x - icon.getWidth() / 2f, y - icon.getHeight() / 2f);
    }

    @NonNull
    public Bitmap captureBitmap() throws OutOfMemoryError {
        // drawSticker draws only the current sticker, so clearing it keeps the shape and its
        // controls out of the bitmap. The selection stays cleared afterwards.
        currentSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    /**
     * Corners come in the order top-left, top-right, bottom-left, bottom-right, as the outline
     * joins 1-2, 1-3, 2-4 and 4-3. Icons turn with the bottom edge: angleBetween(x4, y4, x3, y3)
     * is 0 for an unrotated sticker.
     */
    public void drawControls(Canvas canvas) {
        if (currentSticker == null) {
            return;
        }

        fillStickerPoints(currentSticker, stickerPoints);
        float[] l = stickerPoints;
        float x1 = l[0];
        float y1 = l[1];
        float x2 = l[2];
        float y2 = l[3];
        float x3 = l[4];
        float y3 = l[5];
        float x4 = l[6];
        float y4 = l[7];

        if (showBorder) {

            linePaint.setStrokeWidth(2);
            linePaint.setColor(Color.BLACK);
            if (getCurrentSticker() instanceof DrawableSticker) {
                linePaint.setPathEffect(null);
                linePaint.setColor(Color.BLACK);
            }

            canvas.drawLine(x1, y1, x2, y2, linePaint);
            canvas.drawLine(x1, y1, x3, y3, linePaint);
            canvas.drawLine(x2, y2, x4, y4, linePaint);
            canvas.drawLine(x4, y4, x3, y3, linePaint);
        }
        float rotation = angleBetween(x4, y4, x3, y3);

        float dx = 0;
        if (getCurrentSticker() instanceof DrawableSticker) {
            // A DrawableSticker gets dx = -30, which pushes each icon 30 px outward. For example,
            // the bottom-right icon sits at (x4+30, y4+30) and the top-left one at (x1-30, y1-30).
            dx = -30;
        }

        for (StoryIcon stickerIcon : getIconForCurrent()) {
            switch (stickerIcon.getGravity()) {
                case ControlType.TOP_LEFT: {
                    placeIcon(stickerIcon, x1 + dx, y1 + dx, rotation);
                    break;
                }

                case ControlType.TOP_RIGHT: {
                    placeIcon(stickerIcon, x2 - dx, y2 + dx, rotation);
                    break;
                }

                case ControlType.BOTTOM_LEFT:
                    placeIcon(stickerIcon, x3 + dx, y3 - dx, rotation);

                    break;
                case ControlType.BOTTOM_RIGHT:
                    placeIcon(stickerIcon, x4 - dx, y4 - dx, rotation);

                    break;
                // CENTER is the right-edge midpoint, CENTER + 1 the left-edge midpoint and CENTER
                // + 2 the top-edge midpoint.
                case ControlType.CENTER:
                    placeIcon(stickerIcon, (x2 + x4)/2 - dx, (y2 + y4)/2, rotation);

                    break;
                case ControlType.CENTER + 1:
                    placeIcon(stickerIcon, (x1 + x3)/2 + dx, (y1 + y3)/2, rotation);

                    break;
                case ControlType.CENTER + 2:
                    placeIcon(stickerIcon, (x1 + x2)/2, (y1 + y2)/2 + dx, rotation);

                    break;
            }
            stickerIcon.drawIcon(canvas, iconPaint);
        }


    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * On ACTION_DOWN it stores the touch point that findTouchedIcon reads. It intercepts when an
     * icon is hit or any sticker is selected, so while a shape is selected the children receive no
     * gestures.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(!dispatchToChild) return true;
        if (locked) return super.onInterceptTouchEvent(ev);
        if(ev.getAction() != MotionEvent.ACTION_DOWN) return super.onInterceptTouchEvent(ev);
        touchDownX = ev.getX();
        touchDownY = ev.getY();
        return !(findTouchedIcon() == null && currentSticker == null);

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            // Stored in parent coordinates, as passed to onLayout.
            viewBounds.left = left;
            viewBounds.top = top;
            viewBounds.right = right;
            viewBounds.bottom = bottom;
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Each non-null sticker is rescaled for the new width.
        for(int i=0; i<stickers.size(); i++){
            Sticker sticker = stickers.get(i);
            if(sticker != null){
                rescaleSticker(sticker, w, h, ow, oh);
            }
        }

    }

    /**
     * Returns true for every action but ACTION_DOWN, so once the press is claimed the rest of the
     * gesture is consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return dispatchTouchDown(event);

            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch values are taken even when the pinch is not entered; mode 2 starts only if
                // the second pointer lands on the sticker and no icon lies under the first touch.
                startRadius = pointerDistance(event);
                startAngle = pointerAngle(event);
                center = getMidPoint(event);

                // If this test fails, touchMode keeps its earlier value (1 or 3), so the first
                // finger's drag or icon drag continues.
                if(currentSticker != null && isTouchOnSticker(currentSticker, event.getX(1), event.getY(1)) && findTouchedIcon() == null){
                    touchMode = 2;
                    savedMatrix.set(currentSticker.getMatrix());
                }


                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                invalidate();

                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == 2 && currentSticker != null && onTransformListener != null) {
                    onTransformListener.onTransformEnd(currentSticker);
                }
                // Resetting to 0 stops the remaining finger from dragging, and the later ACTION_UP
                // then reports neither a click nor a drag end.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
        }


        return true;
    }

    /**
     * Only the current sticker is drawn; the other stickers in the list are not painted.
     */
    public void drawSticker(Canvas canvas){
        if(!showControls) return;
        if(currentSticker != null){
            currentSticker.draw(canvas);
            drawControls(canvas);
        }
    }

    @Nullable
    public StoryIcon findTouchedIcon() {
        for (StoryIcon icon : getIconForCurrent()) {
            float tx = icon.getCenterX() - touchDownX;
            float ty = icon.getCenterY() - touchDownY;
            if (tx * tx + ty * ty <= Math.pow(icon.getRadius(), 2.0)) {
                return icon;
            }
        }

        return null;
    }

    /**
     * Maps the sticker's unmapped bounds through its matrix into dst; with no sticker, dst is
     * zero-filled.
     */
    public void fillStickerPoints(@Nullable Sticker iSticker, @NonNull float[] dst) {
        if (iSticker == null) {
            Arrays.fill(dst, 0f);
            return;
        }
        iSticker.getBoundPoints(scratchPoints);
        iSticker.getMappedPoints(dst, scratchPoints);
    }

    @NonNull
    public float[] getStickerPoints(@Nullable Sticker iSticker) {
        float[] dst = new float[8];
        fillStickerPoints(iSticker, dst);
        return dst;
    }

    /**
     * Mode 1 drags, mode 2 pinches and mode 3 forwards each move to the active icon; modes 0 and 4
     * ignore moves.
     */
    public void handleMove(@NonNull MotionEvent event) {
        switch (touchMode) {
            case 1:
                dragSticker(event);
                break;
            case 2:
                handlePinchMove(event);
                break;
            case 3:
                if (currentSticker != null && activeIcon != null) {
                    activeIcon.onIconDown(this, event);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the whole offset since touch-down to savedMatrix. For example, a press at (100,100)
     * now at (130,90) translates the snapshot by (30,-10). The shape listener then gets the new
     * centre.
     */
    public void dragSticker(MotionEvent event) {
        if (currentSticker != null) {
            workMatrix.set(savedMatrix);
            workMatrix.postTranslate(event.getX() - touchDownX, event.getY() - touchDownY);
            currentSticker.setMatrix(workMatrix);

            switch (shapeMode){

                case ShapeMode.CHEST:
                    if(chestListener != null)
                        chestListener.onDrag(currentSticker.getCenter().x, currentSticker.getCenter().y);
                    break;
                case ShapeMode.HIP:
                    if(hipListener != null)
                        hipListener.onRotateStart(currentSticker.getCenter().x, currentSticker.getCenter().y);
                    break;
                case ShapeMode.WAIST:
                    if(waistListener != null)
                        waistListener.onSkewStart(currentSticker.getCenter().x, currentSticker.getCenter().y);
                    break;
                case ShapeMode.FACE:
                    if(faceListener != null)
                        faceListener.onResize(currentSticker.getCenter().x, currentSticker.getCenter().y);
                    break;

            }
        }
    }


    public boolean isConstrained() {
        return constrained;
    }

    public boolean isDispatchToChild() {
        return dispatchToChild;
    }

    /**
     * whether the point lies inside the sticker region
     */
    public boolean isTouchOnSticker(@NonNull Sticker iSticker, float downX, float downY
    ) {
        touchPointBuffer[0] = downX;
        touchPointBuffer[1] = downY;
        return iSticker.contains(touchPointBuffer);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Within StoryView only onTransformEnd is invoked, on ACTION_POINTER_UP after a pinch.
     */
    public interface OnTransformListener {

        void onTransformStart(Sticker iSticker);
        void onTransformChange(Sticker iSticker);
        void onTransformEnd(Sticker iSticker);
    }

    /**
     * Rotates the snapshot about center by the change in angle since the press. For example, a
     * start angle of 0 and a current angle of 90 turn the sticker 90 degrees clockwise on screen.
     */
    public void rotateStickerToTouch(@Nullable Sticker iSticker, @NonNull MotionEvent event) {
        if (iSticker != null) {
            float deg = angleBetween(center.x, center.y, event.getX(), event.getY());
            workMatrix.set(savedMatrix);

            workMatrix.postRotate(deg - startAngle, center.x, center.y);
            currentSticker.setMatrix(workMatrix);
        }
    }

    /**
     * Half-degree steps about the mapped centre; since y points down, rotLeft turns
     * counter-clockwise on screen.
     */
    public void rotateSticker(String action) {
        Sticker currentSticker = getCurrentSticker();
        if(currentSticker != null) {
            Matrix matrix = currentSticker.getMatrix();
            center = getCenterPoint();
        switch (action){
            case "rotLeft":
                matrix.postRotate(-0.5f, center.x, center.y);
                break;
            case "rotRight":
                matrix.postRotate(0.5f, center.x, center.y);
                break;

            }
            currentSticker.onMatrixChanged();
        }
        invalidate();
    }

    /**
     * preScale works in the sticker's own axes and about its local origin. The step is one pixel
     * of the current size: a width of 200 gives stepX = 0.005, so incSclX makes it about 201 px.
     */
    public void scaleStickerByKey(String action) {
        Sticker currentSticker = getCurrentSticker();
        if(currentSticker != null) {
            Matrix matrix = currentSticker.getMatrix();
            center = getCenterPoint();
            // one pixel step relative to the current size
            float stepX = 1f / currentSticker.getCurrentWidth(currentSticker.getMatrix());
            float stepY = 1f / currentSticker.getCurrentHeight(currentSticker.getMatrix());
            switch (action){
                case "decSclX":
                    matrix.preScale(1f - stepX, 1f);
                    break;
                case "decSclY":
                    matrix.preScale(1f, 1f - stepY);
                    break;
                case "incSclX":
                    matrix.preScale(stepX + 1f, 1f);
                    break;
                case "incSclY":
                    matrix.preScale(1f, stepY + 1f);
                    break;
            }
            currentSticker.onMatrixChanged();
        }
        invalidate();
    }

    public void onRotateTouch(@NonNull MotionEvent motionEvent) {
        rotateStickerToTouch(currentSticker, motionEvent);

    }

    /**
     * Capturing clears the selection, then the bitmap is written to the file and added to the
     * gallery. IllegalArgumentException and IllegalStateException end the method quietly; other
     * exceptions reach the caller.
     */
    public void saveImage(@NonNull File file) {
        try {
            Bitmap bitmap = captureBitmap();
            ImageUtils.saveBitmap(file, bitmap);
            ImageUtils.addToGallery(getContext(), file);
        } catch (IllegalArgumentException e) {

        } catch (IllegalStateException e) {

        }
    }

    /**
     * Acts only on a DrawableSticker; other types are left unchanged. The touch-down point and the
     * current touch are projected onto the top and left edges from the top-left corner, and each
     * pair of projections gives a per-axis ratio. For example, a projection of 200 at touch-down
     * and 300 now gives sw = 1.5.
     */
    public void scaleStickerToTouch(@Nullable Sticker iSticker, @NonNull MotionEvent event){
        if(iSticker == null) return;
        if(iSticker instanceof DrawableSticker ){

            float currentWidth = iSticker.getCurrentWidth(savedMatrix);
            float currentHeight = iSticker.getCurrentHeight(savedMatrix);
            float[] points = iSticker.getCornerPoints();

            PointF mTopLeft = new PointF(points[0], points[1]);
            PointF mTopRight = new PointF(points[2], points[3]);
            PointF mBottomLeft = new PointF(points[4], points[5]);

            float[] topLeftTopRightVector = GeometryUtils.vector(mTopLeft, mTopRight);
            float[] topLeftBottomLeftVector = GeometryUtils.vector(mTopLeft, mBottomLeft);
            PointF touchPoint = new PointF(event.getX(), event.getY());
            PointF touchPointDown = new PointF(touchDownX, touchDownY);
            float w0 = GeometryUtils.projectLength(GeometryUtils.vector(mTopLeft, touchPointDown), topLeftTopRightVector);
            float h0 = GeometryUtils.projectLength(GeometryUtils.vector(mTopLeft, touchPointDown), topLeftBottomLeftVector);
            float w1 = GeometryUtils.projectLength(GeometryUtils.vector(mTopLeft, touchPoint), topLeftTopRightVector);
            float h1 = GeometryUtils.projectLength(GeometryUtils.vector(mTopLeft, touchPoint), topLeftBottomLeftVector);
            float sw = w1 / w0;
            float sh = h1 / h0;

            // keep each side at least 60px long
            if(!(Math.abs(currentWidth * sw) > 60f)){
                sw = 60f / currentWidth;
            }

            if(!(Math.abs(currentHeight * sh) > 60f)){
                sh = 60f / currentHeight;
            }
            workMatrix.set(savedMatrix);
            workMatrix.preScale(sw, sh);
            iSticker.setMatrix(workMatrix);
        }

    }

    /**
     * Scales toward the touch, then reports the new size to the shapeMode listener using the same
     * casts as handlePinchMove.
     */
    public void handleScaleMove(@NonNull MotionEvent event) {
        scaleStickerToTouch(getCurrentSticker(), event);
        switch (shapeMode){


            case ShapeMode.CHEST:
                if(chestListener != null)
                    chestListener.onScale(((ChestSticker) currentSticker).getRadius());
                break;
            case ShapeMode.HIP:
                if(hipListener != null)
                    hipListener.onRotating(((HipSticker) currentSticker).getShapeWidth(), ((HipSticker) currentSticker).getShapeHeight());
                break;
            case ShapeMode.WAIST:
                if(waistListener != null)
                    waistListener.onSkewing(((WaistSticker) currentSticker).getShapeWidth(), ((WaistSticker) currentSticker).getShapeHeight());
                break;
            case ShapeMode.FACE:
                if(faceListener != null)
                    faceListener.onWidthChange(((FaceSticker) currentSticker).getRadius());
                break;

        }
    }

    /**
     * Gives each icon the shared radius, then replaces the chest list contents with these icons.
     */
    public void setChestIcon(@NonNull List<StoryIcon> icons) {
        for (StoryIcon icon : icons) {
            icon.setRadius(iconSize);
        }
        this.chestIcons.clear();
        this.chestIcons.addAll(icons);
        invalidate();
    }

    public void setChestListener(DragListener dragListener) {
        this.chestListener = dragListener;
    }


    /**
     * When false, onInterceptTouchEvent claims every event for this view.
     */
    public void setDispatchToChild(boolean dispatchToChild) {
        this.dispatchToChild = dispatchToChild;
    }

    public void setFaceIcons(@NonNull List<StoryIcon> icons) {
        for (StoryIcon icon : icons) {
            icon.setRadius(iconSize);
        }
        this.faceIcons.clear();
        this.faceIcons.addAll(icons);
        invalidate();
    }

    public void setFaceListener(ResizeListener faceListener) {
        this.faceListener = faceListener;
    }

    public void setHipIcons(@NonNull List<StoryIcon> icons) {
        for (StoryIcon icon : icons) {
            icon.setRadius(iconSize);
        }
        this.hipIcons.clear();
        this.hipIcons.addAll(icons);
        invalidate();
    }

    public void setHipListener(RotateListener hipListener) {
        this.hipListener = hipListener;
    }



    /**
     * Picks the current sticker by fixed index. Before the posted attaches have run the list is
     * empty, and ArrayList.get then throws IndexOutOfBoundsException. A value outside the five
     * modes leaves currentSticker unchanged.
     */
    public void setShapeMode(@ShapeMode int shapeMode) {
        this.shapeMode = shapeMode;
        switch (shapeMode){
            case ShapeMode.NONE:
                currentSticker = null;
                break;
            case ShapeMode.CHEST:
                currentSticker = stickers.get(0);
                break;
            case ShapeMode.HIP:
                currentSticker = stickers.get(1);
                break;
            case ShapeMode.WAIST:
                currentSticker = stickers.get(2);
                break;
            case ShapeMode.FACE:
                currentSticker = stickers.get(3);
                break;
        }
        invalidate();

    }

    public void setWaistListener(SkewListener waistListener) {
        this.waistListener = waistListener;
    }
}
