/*
 * Narrows the waist of the image shown in an ImageGLSurfaceView by running the deform filter
 * inward from both sides of the waist, with strength taken from the value field inherited from
 * Deformer. attach stores the GL view, the filter and the StoryView and registers a skew listener,
 * and detach unregisters it and nulls all three. Every trigger (apply, refresh and each skew
 * callback) follows the same order: read the current WaistData, restore the filter, capture the
 * render viewport, then queue deformWaist through lazyFlush. apply is the only path that changes
 * value, through interpolate(progress).
 */
package app.body.shape;

import android.graphics.PointF;

import com.solvenor.storyview.model.WaistData;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.texUtils.TextureRenderer;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

import storyview.listener.SkewListener;

public class WaistEffect extends Deformer {
    /**
     * These three fields are set together by attach and cleared together by detach; the queued
     * tasks re-read deformFilter when they run.
     */
    private ImageGLSurfaceView glView;
    private CGEDeformFilterWrapper deformFilter;
    private StoryView storyView;

    /**
     * Pushes the waist inward from both sides along the horizontal line through the waist center,
     * in viewport-relative coordinates. Each step moves from the previous offset to the next one,
     * mirrored left and right. Width 100 and inset 10 give step 20 and reach 40: moves 0→0 and
     * 0→20, then 20→40 after the loop.
     */
    private void deformWaist(TextureRenderer.Viewport viewport, WaistData waistData) {
        // The waist height is passed as the longAxis argument of every forwardDeform call, and
        // value as the last argument.
        float longAxis = waistData.getHeight();
        // Subtracting the viewport origin puts the center in the same space as the viewport width
        // and height passed to forwardDeform.
        PointF startPoint = new PointF(waistData.getCenter().x - viewport.x, waistData.getCenter().y - viewport.y);
        float step = waistData.getWidth() / 5;
        // Inward travel per side. If the inset is half the width or more, this is zero or
        // negative, the loop is skipped, and the final pair of calls moves by zero or outward.
        float cntWaist = (waistData.getWidth() / 2) - waistData.getInset();
        // Start points are the waist edges moved in by the inset: center x 200, width 100 and
        // inset 10 give 160 on the left and 240 on the right.
        float oriAx = startPoint.x - waistData.getWidth() / 2 + waistData.getInset();
        float oriBx = startPoint.x + waistData.getWidth() / 2 - waistData.getInset();
        // Holds the previous offset so each move starts where the last one ended instead of from
        // the edge.
        float tempStart = 0;
        for (float i = 0; i < cntWaist; i += step) {
            // The left point moves right by adding the offset, and the right point moves left by
            // subtracting it, so both sides close toward the center.
            deformFilter.forwardDeform(oriAx + tempStart, startPoint.y, oriAx + i, startPoint.y, viewport.width, viewport.height, longAxis, value);
            deformFilter.forwardDeform(oriBx - tempStart, startPoint.y, oriBx - i, startPoint.y, viewport.width, viewport.height, longAxis, value);
            tempStart = i;
        }
        // The loop stops once i reaches cntWaist, so this pair covers the last stretch from the
        // last loop offset to the full inward travel.
        deformFilter.forwardDeform(oriAx + tempStart, startPoint.y, oriAx + cntWaist, startPoint.y, viewport.width, viewport.height, longAxis, value);
        deformFilter.forwardDeform(oriBx - tempStart, startPoint.y, oriBx - cntWaist, startPoint.y, viewport.width, viewport.height, longAxis, value);
    }

    /**
     * The filter is checked when the queued task runs rather than when it is queued, because
     * detach may null it in between.
     */
    private void renderDeform(TextureRenderer.Viewport viewport, WaistData waistData) {
        if (deformFilter == null) {
            return;
        }
        deformWaist(viewport, waistData);
    }

    private void refreshDeform(TextureRenderer.Viewport viewport, WaistData waistData) {
        if (deformFilter == null) {
            return;
        }
        deformWaist(viewport, waistData);
    }

    /**
     * Takes the viewport and waist data when the call is made, so the queued deform uses those
     * values even if they change before it runs. Needs attach to have run, since storyView,
     * deformFilter and glView are used directly.
     */
    @Override
    public void apply(float progress) {
        value = interpolate(progress);
        WaistData waistData = storyView.getWaistData();
        //restore
        deformFilter.restore();
        TextureRenderer.Viewport viewport = glView.getRenderViewport();
        if (deformFilter != null) {
            glView.lazyFlush(true, () -> renderDeform(viewport, waistData));
        }
    }

    /**
     * Same sequence as apply, but it keeps the current value and does the restore inside the null
     * check.
     */
    @Override
    public void refresh() {
        WaistData waistData = storyView.getWaistData();
        if (deformFilter != null) {
            deformFilter.restore();
        }
        TextureRenderer.Viewport viewport = glView.getRenderViewport();
        if (deformFilter != null) {
            glView.lazyFlush(true, () -> refreshDeform(viewport, waistData));
        }
    }

    /**
     * Only one waist listener is set on the StoryView, so attaching again replaces the previous
     * one.
     */
    @Override
    public void attach(StoryView storyView, ImageGLSurfaceView imageGLSurfaceView, CGEDeformFilterWrapper deformFilter) {
        this.glView = imageGLSurfaceView;
        this.deformFilter = deformFilter;
        this.storyView = storyView;
        // All four skew callbacks do the same: restore, then queue a full waist deform with the
        // current value. Their arguments are ignored.
        this.storyView.setWaistListener(new SkewListener() {

            private void applySkewStart(TextureRenderer.Viewport viewport, WaistData waistData) {
                if (WaistEffect.this.deformFilter == null) {
                    return;
                }
                deformWaist(viewport, waistData);
            }

            private void applySkewEnd(TextureRenderer.Viewport viewport, WaistData waistData) {
                if (WaistEffect.this.deformFilter == null) {
                    return;
                }
                deformWaist(viewport, waistData);
            }

            private void applySkewing(TextureRenderer.Viewport viewport, WaistData waistData) {
                if (WaistEffect.this.deformFilter == null) {
                    return;
                }
                deformWaist(viewport, waistData);
            }

            private void applySkewed(TextureRenderer.Viewport viewport, WaistData waistData) {
                if (WaistEffect.this.deformFilter == null) {
                    return;
                }
                deformWaist(viewport, waistData);
            }

            // Like the other three callbacks, this restores the filter and captures the viewport
            // on the calling thread, then queues only the deform itself.
            @Override
            public void onSkewStart(float centerX, float centerY) {
                final WaistData waistData = WaistEffect.this.storyView.getWaistData();

                //restore
                WaistEffect.this.deformFilter.restore();
                final TextureRenderer.Viewport viewport = glView.getRenderViewport();
                glView.lazyFlush(true, () -> applySkewStart(viewport, waistData));
            }

            @Override
            public void onSkewEnd(float centerX, float centerY) {
                final WaistData waistData = WaistEffect.this.storyView.getWaistData();
                //restore
                WaistEffect.this.deformFilter.restore();
                final TextureRenderer.Viewport viewport = glView.getRenderViewport();
                glView.lazyFlush(true, () -> applySkewEnd(viewport, waistData));
            }

            @Override
            public void onSkewing(float width, float height) {
                final WaistData waistData = WaistEffect.this.storyView.getWaistData();
                //restore
                WaistEffect.this.deformFilter.restore();
                final TextureRenderer.Viewport viewport = glView.getRenderViewport();
                glView.lazyFlush(true, () -> applySkewing(viewport, waistData));
            }

            @Override
            public void onSkewed(float width, float height) {
                final WaistData waistData = WaistEffect.this.storyView.getWaistData();
                //restore
                WaistEffect.this.deformFilter.restore();
                final TextureRenderer.Viewport viewport = glView.getRenderViewport();
                glView.lazyFlush(true, () -> applySkewed(viewport, waistData));
            }

        });
    }

    /**
     * Removes the listener before nulling the fields, so skew events stop first. Tasks that are
     * already queued then find deformFilter null and return.
     */
    @Override
    public void detach() {
        // The guard lets detach run before attach or twice in a row.
        if(storyView != null) {
            storyView.setWaistListener(null);
        }
        this.glView = null;
        this.storyView = null;
        this.deformFilter = null;
    }
}
