/*
 * Widens the image around the HipData center by pushing pixels outward on both sides with a series
 * of mirrored horizontal forwardDeform strokes. deformHip builds those strokes from a width, which
 * sets how far they reach, and a height, used as each stroke's radius. apply, refresh and the
 * start and end callbacks take both sizes from HipData, while the rotating and rotated callbacks
 * use the sizes the event passes. Every path restores the filter and then queues the strokes
 * through lazyFlush, so they run after the handler returns and first check that detach has not
 * cleared the filter.
 */
package app.body.shape;

import android.graphics.PointF;

import storyview.listener.RotateListener;

import com.solvenor.storyview.model.HipData;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.texUtils.TextureRenderer;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

public class HipDeformer extends Deformer {
    private StoryView storyView;
    private ImageGLSurfaceView imageView;
    private CGEDeformFilterWrapper deformFilter;

    /**
     * Steps outward in mirrored pairs. With width 100, lastDX starts at 5, the loop drags each
     * side out from 5 to 25 and then from 25 to 45, and the final pair goes from 45 to 50, so each
     * side ends at half the width from the center. Radius is hipHeight and strength the shared
     * value. Callers check the filter for null; this method does not.
     */
    private void deformHip(TextureRenderer.Viewport viewport, PointF hipCenter,
                           float hipWidth, float hipHeight,
                           float viewWidth, float viewHeight) {
        float centerX = hipCenter.x - viewport.x;
        float centerY = hipCenter.y - viewport.y;

        PointF deformCenter = new PointF(centerX, centerY);

        // This fifth-width value only seeds lastDX below and is then replaced by a quarter width.
        float currentCX = hipWidth / 5;

        float lastDX = hipWidth / 4 - currentCX;

        final float targetCX = hipWidth / 2;

        currentCX = hipWidth / 4;

        // Push both sides outwards step by step until half the hip width is reached
        while (currentCX < targetCX) {

            // The left stroke moves from the previous offset to the new one and the next call
            // mirrors it on the right, so both sides shift by the same amount per pass.
            deformFilter.forwardDeform(deformCenter.x - lastDX, deformCenter.y, deformCenter.x - currentCX, deformCenter.y,
                    viewWidth, viewHeight, hipHeight, value);
            deformFilter.forwardDeform(deformCenter.x + lastDX, deformCenter.y, deformCenter.x + currentCX, deformCenter.y,
                    viewWidth, viewHeight, hipHeight, value);
            lastDX = currentCX;
            // Offsets grow by a fifth of the width; the loop stops at the first offset not below
            // half the width, which the final pair replaces with exactly targetCX.
            currentCX += hipWidth / 5;
        }

        // A zero width skips the loop and gives one zero-length stroke per side, from the center
        // to the center.
        deformFilter.forwardDeform(deformCenter.x - lastDX, deformCenter.y, deformCenter.x - targetCX, deformCenter.y,
                viewWidth, viewHeight, hipHeight, value);
        deformFilter.forwardDeform(deformCenter.x + lastDX, deformCenter.y, deformCenter.x + targetCX, deformCenter.y,
                viewWidth, viewHeight, hipHeight, value);
    }

    /**
     * Width and height come from hipData when the runnable runs, so a size change between apply
     * and the flush is picked up.
     */
    private void stepHipBulge(TextureRenderer.Viewport viewport, PointF hipCenter, HipData hipData, float viewWidth, float viewHeight) {
        if (deformFilter != null) {
            deformHip(viewport, hipCenter, hipData.getWidth(), hipData.getHeight(), viewWidth, viewHeight);
        }
    }

    private void stepHipBulgeRetry(TextureRenderer.Viewport viewport, PointF hipCenter, HipData hipData, float viewWidth, float viewHeight) {
        if (deformFilter != null) {
            deformHip(viewport, hipCenter, hipData.getWidth(), hipData.getHeight(), viewWidth, viewHeight);
        }
    }

    @Override
    public void apply(float value) {
        // Stored before queuing so the strokes, which read value at run time, use the new
        // strength.
        this.value = interpolate(value);
        final HipData hipData = storyView.getHipData();
        final PointF center = hipData.getCenter();

        // Resetting first lets the queued strokes rebuild the widening from the restored state
        // instead of on top of the last one.
        deformFilter.restore();

        final TextureRenderer.Viewport viewport = imageView.getRenderViewport();
        final float viewWidth = viewport.width;
        final float viewHeight = viewport.height;

        if (deformFilter != null) {
            // The viewport object itself is passed. deformHip reads viewport.x and viewport.y only
            // when the runnable runs.
            imageView.lazyFlush(true, () -> stepHipBulge(viewport, center, hipData, viewWidth, viewHeight));
        }

    }

    @Override
    public void refresh() {
        // Redraws at the current value without changing it; the filter check guards restore and
        // queuing, but storyView and imageView are still used directly.
        HipData hipData = storyView.getHipData();
        final PointF center = hipData.getCenter();
        if (deformFilter != null) {
            deformFilter.restore();
        }

        final TextureRenderer.Viewport viewport = imageView.getRenderViewport();
        final float viewWidth = viewport.width;
        final float viewHeight = viewport.height;

        if (deformFilter != null) {
            imageView.lazyFlush(true, () -> stepHipBulgeRetry(viewport, center, hipData, viewWidth, viewHeight));
        }
    }

    @Override
    public void attach(StoryView storyView, ImageGLSurfaceView imageView, CGEDeformFilterWrapper deformFilter) {
        this.imageView = imageView;
        this.deformFilter = deformFilter;
        this.storyView = storyView;

        // Start and end callbacks ignore their cx, cy and work from HipData; rotating and rotated
        // use the width and height they are given, with HipData's center.
        storyView.setHipListener(new RotateListener() {
            // These four helpers share one guarded call to deformHip and differ only in where the
            // sizes come from.
            private void bulgeHipOnRotateStart(TextureRenderer.Viewport viewport, PointF center, HipData hipData, float viewWidth, float viewHeight) {
                if (HipDeformer.this.deformFilter == null) {
                    return;
                }

                deformHip(viewport, center, hipData.getWidth(), hipData.getHeight(), viewWidth, viewHeight);
            }

            private void bulgeHipOnRotateEnd(TextureRenderer.Viewport viewport, PointF center, HipData hipData, float viewWidth, float viewHeight) {
                if (HipDeformer.this.deformFilter == null) {
                    return;
                }

                deformHip(viewport, center, hipData.getWidth(), hipData.getHeight(), viewWidth, viewHeight);
            }

            private void applyHipOnRotated(TextureRenderer.Viewport viewport, PointF center, float hipWidth, float hipHeight, float viewWidth, float viewHeight) {
                if (HipDeformer.this.deformFilter == null) {
                    return;
                }

                deformHip(viewport, center, hipWidth, hipHeight, viewWidth, viewHeight);
            }

            private void applyHipOnRotating(TextureRenderer.Viewport viewport, PointF center, float hipWidth, float hipHeight, float viewWidth, float viewHeight) {
                if (HipDeformer.this.deformFilter == null) {
                    return;
                }

                deformHip(viewport, center, hipWidth, hipHeight, viewWidth, viewHeight);
            }

            @Override
            public void onRotateStart(float cx, float cy) {
                final HipData hipData = HipDeformer.this.storyView.getHipData();
                final PointF center = hipData.getCenter();

                HipDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = HipDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;

                HipDeformer.this.imageView.lazyFlush(true,
                        () -> bulgeHipOnRotateStart(viewport, center, hipData, viewWidth, viewHeight));
            }

            @Override
            public void onRotateEnd(float cx, float cy) {
                final HipData hipData = HipDeformer.this.storyView.getHipData();
                final PointF center = hipData.getCenter();

                HipDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = HipDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;

                HipDeformer.this.imageView.lazyFlush(true,
                        () -> bulgeHipOnRotateEnd(viewport, center, hipData, viewWidth, viewHeight));
            }

            @Override
            public void onRotating(float hipWidth, float hipHeight) {
                // For width 100 and height 60 the strokes reach 50 px each side of the HipData
                // center, each with radius 60.
                final PointF center = HipDeformer.this.storyView.getHipData().getCenter();

                HipDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = HipDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;

                HipDeformer.this.imageView.lazyFlush(true,
                        () -> applyHipOnRotating(viewport, center, hipWidth, hipHeight, viewWidth, viewHeight));
            }

            @Override
            public void onRotated(float hipWidth, float hipHeight) {
                // Same as onRotating for the final sizes reported with the event.
                final PointF center = HipDeformer.this.storyView.getHipData().getCenter();

                HipDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = HipDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;

                HipDeformer.this.imageView.lazyFlush(true,
                        () -> applyHipOnRotated(viewport, center, hipWidth, hipHeight, viewWidth, viewHeight));
            }
        });
    }


    @Override
    public void detach() {
        // The listener is removed before the fields are cleared, so later callbacks are not
        // delivered here and queued runnables find the filter null.
        if (storyView != null) {
            storyView.setHipListener(null);
        }
        imageView = null;
        storyView = null;
        deformFilter = null;
    }
}
