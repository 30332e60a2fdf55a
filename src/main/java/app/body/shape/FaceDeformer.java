/*
 * Bloats a circular image region using the radius held in the story view's FaceData. The
 * constructor sets bounds of -0.3 and 0.3 and a starting value of 0.2 on the base Deformer.
 * onResize and onResizeEnd bloat at the point the event reports, while apply, refresh and the
 * width and height callbacks use the stored FaceData center. Each path restores the filter,
 * subtracts the render viewport origin from the point, and queues a bloatDeform runnable with
 * lazyFlush that reads the radius and strength only when it runs. attach wires the listener and
 * must precede the other calls; detach unhooks it and clears the references.
 */
package app.body.shape;

import android.graphics.PointF;

import storyview.listener.ResizeListener;

import com.solvenor.storyview.model.FaceData;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.texUtils.TextureRenderer;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

public class FaceDeformer extends Deformer {
    private StoryView storyView;
    private ImageGLSurfaceView imageView;
    private CGEDeformFilterWrapper deformFilter;

    /**
     * Runs before attach, so value is already 0.2 if refresh is called before any apply.
     */
    public FaceDeformer() {
        setMinBound(-0.3f);
        setMaxBound(0.3f);
        setValue(0.2f);
    }

    /**
     * Executes later inside the lazyFlush runnable; the radius from faceData and the strength in
     * value are read then, and nothing happens once detach has cleared the filter.
     */
    private void bloatFace(float offsetX, float offsetY, float viewWidth, float viewHeight, FaceData faceData) {
        if (deformFilter != null) {
            deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, faceData.getRadius(), value);
        }
    }

    /**
     * Refresh counterpart of bloatFace with an identical body.
     */
    private void bloatFaceAgain(float offsetX, float offsetY, float viewWidth, float viewHeight, FaceData faceData) {
        if (deformFilter != null) {
            deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, faceData.getRadius(), value);
        }
    }

    @Override
    public void apply(float value) {
        // The interpolated strength becomes the shared value that every pending or later face
        // runnable uses.
        this.value = interpolate(value);
        final FaceData faceData = storyView.getFaceData();
        final PointF center = faceData.getCenter();

        // The reset comes before the bloat is queued, so the new strength replaces the old bloat
        // instead of adding to it.
        deformFilter.restore();

        final TextureRenderer.Viewport viewport = imageView.getRenderViewport();
        final float viewWidth = viewport.width;
        final float viewHeight = viewport.height;
        // Center minus viewport.x and viewport.y. For example, (400, 250) with x = 0 and y = 50
        // gives (400, 200).
        final float offsetX = center.x - viewport.x;
        final float offsetY = center.y - viewport.y;

        if (deformFilter != null) {
            imageView.lazyFlush(true, () -> bloatFace(offsetX, offsetY, viewWidth, viewHeight, faceData));
        }

    }

    @Override
    public void refresh() {
        // Redraws with the existing value; the filter check guards restore and queuing, but
        // storyView and imageView are still dereferenced, so attach must have run.
        FaceData faceData = storyView.getFaceData();
        final PointF center = faceData.getCenter();
        if (deformFilter != null)
            deformFilter.restore();
        final TextureRenderer.Viewport viewport = imageView.getRenderViewport();
        final float viewWidth = viewport.width;
        final float viewHeight = viewport.height;
        final float offsetX = center.x - viewport.x;
        final float offsetY = center.y - viewport.y;

        if (deformFilter != null) {
            imageView.lazyFlush(true, () -> bloatFaceAgain(offsetX, offsetY, viewWidth, viewHeight, faceData));
        }
    }

    @Override
    public void attach(StoryView storyView, ImageGLSurfaceView imageView, CGEDeformFilterWrapper deformFilter) {
        this.imageView = imageView;
        this.deformFilter = deformFilter;
        this.storyView = storyView;

        // Each callback repeats the restore, offset and queue sequence of apply against the fields
        // as they are when the callback fires.
        storyView.setFaceListener(new ResizeListener() {

            // This helper and the next two are the same guarded bloat, named per callback.
            private void bloatFaceOnResize(float offsetX, float offsetY, float viewWidth, float viewHeight, FaceData faceData) {
                if (FaceDeformer.this.deformFilter == null) {
                    return;
                }
                FaceDeformer.this.deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, faceData.getRadius(), value);

            }

            private void bloatFaceOnResizeEnd(float offsetX, float offsetY, float viewWidth, float viewHeight, FaceData faceData) {
                if (FaceDeformer.this.deformFilter == null) {
                    return;
                }
                FaceDeformer.this.deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, faceData.getRadius(), value);

            }

            private void bloatFaceOnHeightChange(float offsetX, float offsetY, float viewWidth, float viewHeight, FaceData faceData) {
                if (FaceDeformer.this.deformFilter == null) {
                    return;
                }
                FaceDeformer.this.deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, faceData.getRadius(), value);

            }

            @Override
            public void onResize(float cx, float cy) {
                // The reported point cx, cy is the center here, not FaceData's; for example (410,
                // 330) with viewport origin (10, 30) bloats at (400, 300), with the radius from
                // FaceData.
                final FaceData faceData = FaceDeformer.this.storyView.getFaceData();

                FaceDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = FaceDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;
                final float offsetX = cx - viewport.x;
                final float offsetY = cy - viewport.y;

                FaceDeformer.this.imageView.lazyFlush(true,
                        () -> bloatFaceOnResize(offsetX, offsetY, viewWidth, viewHeight, faceData));
            }

            @Override
            public void onResizeEnd(float cx, float cy) {
                // Same as onResize for the final point, leaving the bloat where the handle was
                // released.
                final FaceData faceData = FaceDeformer.this.storyView.getFaceData();

                FaceDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = FaceDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;
                final float offsetX = cx - viewport.x;
                final float offsetY = cy - viewport.y;

                FaceDeformer.this.imageView.lazyFlush(true,
                        () -> bloatFaceOnResizeEnd(offsetX, offsetY, viewWidth, viewHeight, faceData));
            }

            // The radius argument is not read. The result depends only on the FaceData center and
            // radius.
            @Override
            public void onWidthChange(float radius) {

                final FaceData faceData = FaceDeformer.this.storyView.getFaceData();
                final PointF center = faceData.getCenter();

                FaceDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = FaceDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;
                final float offsetX = center.x - viewport.x;
                final float offsetY = center.y - viewport.y;

                // Anonymous-class form of the helpers with the same null check and bloat.
                FaceDeformer.this.imageView.lazyFlush(true, new Runnable() {
                    @Override
                    public void run() {
                        if (FaceDeformer.this.deformFilter == null) {
                            return;
                        }
                        FaceDeformer.this.deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, faceData.getRadius(), value);

                    }
                });

            }

            // The radius argument is not read. The handler reapplies the bloat at the current
            // center and radius.
            @Override
            public void onHeightChange(float radius) {
                final FaceData faceData = FaceDeformer.this.storyView.getFaceData();
                final PointF center = faceData.getCenter();

                FaceDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = FaceDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;
                final float offsetX = center.x - viewport.x;
                final float offsetY = center.y - viewport.y;

                // Queued through bloatFaceOnHeightChange, doing the same work onWidthChange does
                // inline.
                FaceDeformer.this.imageView.lazyFlush(true,
                        () -> bloatFaceOnHeightChange(offsetX, offsetY, viewWidth, viewHeight, faceData));


            }


        });
    }

    @Override
    public void detach() {
        // Unhooks the listener before clearing references, so no callback fires on null fields;
        // runnables already in the queue see the null filter and return.
        if (storyView != null) {
            storyView.setFaceListener(null);
        }
        imageView = null;
        storyView = null;
        deformFilter = null;
    }
}
