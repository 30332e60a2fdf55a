/*
 * Deforms the image under the user's finger: each move either drags pixels from the previous
 * pointer position to the current one or restores them around the pointer, depending on mode.
 * onTouch runs on the UI thread and hands the filter calls to lazyFlush runnables. When a stroke
 * has produced a deform, releasing the finger pushes a further undo step through queueEvent. undo
 * and redo step the filter inside flush and post a toast back to the UI thread when there is
 * nothing to step to.
 */
package app.body.shape;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solvenor.catcamera.test.BodyShapeTestActivity;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.myUtils.MsgUtil;
import org.wysaid.texUtils.TextureRenderer;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

public class TouchDeformer  extends Deformer {
    private ImageGLSurfaceView imageView;
    private CGEDeformFilterWrapper deformFilter;

    private void restoreIntensity(final float intensity) {
        if (deformFilter != null) {
            deformFilter.restoreWithIntensity(intensity);
        }
    }

    private void showNothingToRedo() {
        MsgUtil.toastMsg(imageView.getContext(), "Nothing to redo!");
    }

    /**
     * Runs inside the flush runnable; on success it requests a render, otherwise the toast is
     * posted with View.post so it is shown on the UI thread.
     */
    private void redoStep() {
        if (deformFilter != null) {
            if (!deformFilter.redo()) {
                imageView.post(() -> showNothingToRedo());
            } else {
                imageView.requestRender();
            }
        }
    }

    private void showNothingToUndo() {
        MsgUtil.toastMsg(imageView.getContext(), "Nothing to undo!");
    }

    /**
     * Does nothing before attach or after detach, when imageView is null.
     */
    public void redo() {
        if (imageView != null) {
            imageView.flush(true, () -> redoStep());
        }
    }

    /**
     * deform reads mode when each queued move runs, so a change also affects moves still pending.
     */
    public void setMode(@BodyShapeTestActivity.ToolMode int mode) {
        this.mode = mode;
    }

    public void setTouchRadius(float touchRadius) {
        this.touchRadius = touchRadius;
    }

    public void setTouchIntensity(float touchIntensity) {
        this.touchIntensity = touchIntensity;
    }

    private float touchRadius = 150.0f;
    private float touchIntensity = 0.2f;

    // 1 = forward deform, 0 = restore
    @BodyShapeTestActivity.ToolMode
    private int mode = 1;

    public void undo() {
        if (imageView != null) {
            imageView.flush(true, () -> undoStep());
        }
    }

    private void undoStep() {
        if (deformFilter != null) {
            if (!deformFilter.undo()) {
                imageView.post(() -> showNothingToUndo());
            } else {
                imageView.requestRender();
            }
        }

    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Last pointer position in viewport coordinates, the start of the next move's drag.
        public float lastX, lastY;
        public boolean dragging = false;
        // Set by deform only after a queued move has run; release pushes an undo step only when it
        // is true, so a tap without movement adds none.
        public boolean hasMoved = false;

        private void initUndo() {
            if (imageView != null) {
                deformFilter.pushDeformStep();
                Log.i("libCGE_java", "Init undo status...");
            }
        }

        private void deform(float cx, float cy, float viewWidth, float viewHeight, float fx, float fy) {
            if (deformFilter == null)
                return;

            // Mode 1 drags along the pointer's movement: from (100, 100) to (110, 105) the stroke
            // runs along (10, 5) within touchRadius. Mode 0 restores around the current point
            // only; any other mode changes nothing but still sets hasMoved.
            switch (mode) {
                case 1:
                    deformFilter.forwardDeform(fx, fy, cx, cy,
                            viewWidth, viewHeight, touchRadius, touchIntensity);

                    break;
                case 0:
                    deformFilter.restoreWithPoint(cx, cy,
                            viewWidth, viewHeight, touchRadius, touchIntensity);
                    break;
                default:
                    break;
            }
            hasMoved = true;

        }

        @Override
        public boolean onTouch(View v, final MotionEvent event) {

            // Returning false with no filter leaves the touch to the view; otherwise true keeps
            // the gesture's later events coming to this listener.
            if (deformFilter == null)
                return false;

            final TextureRenderer.Viewport viewport = imageView.getRenderViewport();
            final float viewWidth = viewport.width;
            final float viewHeight = viewport.height;

            // Pointer coordinates are shifted by viewport.x and viewport.y. For example, a touch
            // at (300, 500) with x = 20 and y = 60 gives (280, 440).
            float cx = event.getX() - viewport.x;
            float cy = event.getY() - viewport.y;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    hasMoved = false;
                    lastX = cx;
                    lastY = cy;
                    // Store the initial state so the first stroke can be undone
                    if (!deformFilter.canUndo()) {
                        deformFilter.pushDeformStep();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (hasMoved)
                        imageView.queueEvent(() -> initUndo());
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // The previous point is captured before lastX and lastY are overwritten,
                    // because the runnable runs after this handler returns.
                    final float fx = lastX, fy = lastY;
                    imageView.lazyFlush(true, () -> deform(cx, cy, viewWidth, viewHeight, fx, fy));
                    lastX = cx;
                    lastY = cy;
                    break;
                }
            }
            return true;
        }
    };

    @Override
    public void apply(float value) {
        // The raw value goes to restoreWithIntensity; this class does not call interpolate.
        this.setValue(value);

        final float amount = value;
        if (deformFilter != null) {
            imageView.lazyFlush(true, () -> restoreIntensity(amount));
        }
    }

    /**
     * Nothing to re-apply: strokes are not recorded by this class.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void attach(StoryView storyView, ImageGLSurfaceView imageView, CGEDeformFilterWrapper deformFilter) {
        this.imageView = imageView;
        this.deformFilter = deformFilter;
        // Replaces any touch listener already on the view until detach clears it.
        imageView.setOnTouchListener(touchListener);
    }

    @Override
    public void detach() {
        if (imageView != null) {
            imageView.setOnTouchListener(null);
        }
        imageView = null;
        deformFilter = null;
    }

    public float getTouchIntensity() {
        return touchIntensity;
    }

    public float getTouchRadius() {
        return touchRadius;
    }

    @BodyShapeTestActivity.ToolMode
    public int getMode() {
        return mode;
    }
}
