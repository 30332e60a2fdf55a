/*
 * Applies one-finger drags and two-finger turn-and-scale gestures directly to the touched view,
 * and turns a still tap into a remove or select callback. Finger positions arrive in the view's
 * own coordinates, so moves and finger spans are mapped through the view's matrix into the
 * parent's coordinates first. The public flags show which gesture is running and are cleared on up
 * and on cancel. The callback may be left unset, and then taps do nothing.
 */
package com.collage.touch.handler;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prineto.android.collageviews.CardView;

/**
 * Moves a card with one finger and turns and scales it with two (through the view's translation,
 * rotation and scale). A tap that neither moved nor used a second finger asks the callback to
 * remove the card when it falls in the remove button's box at the card's top left, and to select
 * it otherwise.
 */
public class TouchHandler implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 10f;

    public boolean dragging;
    public boolean rotating;
    public boolean scaling;

    private TouchCallback callback;
    private CardView view;
    private int removeButtonWidth;
    private int removeButtonHeight;

    private float downX;
    private float downY;
    private boolean moved;
    private boolean multiTouch;
    // The vector between the two fingers in the parent's coordinates, at the last event.
    private float lastSpanX;
    private float lastSpanY;

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    public void setView(CardView view) {
        this.view = view;
    }

    public void setRemoveButtonSize(int width, int height) {
        removeButtonWidth = width;
        removeButtonHeight = height;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                multiTouch = false;
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                dragging = false;
                rotating = true;
                scaling = true;
                // The span is read again whenever a finger lands, so the next move compares
                // against where both fingers are now and the card does not jump.
                float[] span = parentSpan(v, event);
                lastSpanX = span[0];
                lastSpanY = span[1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    turnAndScale(v, event);
                } else if (dragging) {
                    // downX and downY are never updated. Moving the view by the mapped delta puts
                    // the same card point back under the finger, so each new delta is measured
                    // from that point again.
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // A move within the touch slop leaves the gesture a tap. Once past the slop,
                    // moved stays true and every later move drags, even a small one.
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (moved || Math.hypot(dx, dy) > slop) {
                        moved = true;
                        // The finger keeps its place on the card: the local move, turned and
                        // scaled as the card is, becomes the translation.
                        float[] vector = {dx, dy};
                        v.getMatrix().mapVectors(vector);
                        v.setTranslationX(v.getTranslationX() + vector[0]);
                        v.setTranslationY(v.getTranslationY() + vector[1]);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, dragging stays false and multiTouch stays true, so the
                // rest of this gesture neither moves the card nor counts as a tap.
                rotating = false;
                scaling = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && !multiTouch && callback != null) {
                    CardView card = view != null ? view : (CardView) v;
                    // The test uses the card's own coordinates, so the box stays at the card's top
                    // left however the card is turned. While both sizes are still 0, no tap inside
                    // the card removes it.
                    if (event.getX() < removeButtonWidth && event.getY() < removeButtonHeight) {
                        callback.onRemoveCard(card);
                    } else {
                        callback.onCardSelected(card);
                    }
                }
                dragging = false;
                rotating = false;
                scaling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                rotating = false;
                scaling = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void turnAndScale(View v, MotionEvent event) {
        float[] span = parentSpan(v, event);
        float lastLength = (float) Math.hypot(lastSpanX, lastSpanY);
        float length = (float) Math.hypot(span[0], span[1]);
        // A zero-length span would divide by zero, so such events only store the span. For
        // example, a span growing from 100 to 150 at scale 1 gives 1.5, and a span turning from
        // (100, 0) to (0, 100) adds 90 degrees.
        if (lastLength > 0f && length > 0f) {
            float scale = v.getScaleX() * length / lastLength;
            scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
            v.setScaleX(scale);
            v.setScaleY(scale);
            double turn = Math.toDegrees(Math.atan2(span[1], span[0]) - Math.atan2(lastSpanY, lastSpanX));
            // The remainder keeps the angle between -360 and 360.
            v.setRotation((float) ((v.getRotation() + turn) % 360d));
        }
        lastSpanX = span[0];
        lastSpanY = span[1];
    }

    /** The vector from the first finger to the second, in the parent's coordinates. */
    private static float[] parentSpan(View v, MotionEvent event) {
        float[] vector = {event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)};
        Matrix matrix = v.getMatrix();
        matrix.mapVectors(vector);
        return vector;
    }
}
