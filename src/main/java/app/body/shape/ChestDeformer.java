/*
 * Applies a circular bloat to an image region whose center and radius come from the story view's
 * ChestData, at a strength kept in the inherited value field. Every path follows the same order:
 * restore the filter, move the point into viewport coordinates using the render viewport, then
 * queue a runnable through lazyFlush that calls bloatDeform. Those paths are apply, refresh, and
 * the drag, scale and rotate callbacks from the overlay. attach must run first, since it stores
 * the story view, GL view and filter and installs the listener. detach unregisters the listener
 * and clears all three, and each queued runnable checks the filter for null before use.
 */
package app.body.shape;

import android.graphics.PointF;

import com.solvenor.storyview.model.ChestData;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.texUtils.TextureRenderer;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

import storyview.listener.DragListener;

public class ChestDeformer extends Deformer {
    /**
     * Supplies the ChestData read on every event; it is set in attach and cleared in detach, so
     * apply and refresh need attach to have run.
     */
    private StoryView storyView;
    private ImageGLSurfaceView imageView;
    /**
     * Filter shared with the GL view; restore is called on it in the handler, while bloatDeform is
     * called later inside queued runnables.
     */
    private CGEDeformFilterWrapper deformFilter;

    /**
     * Runs inside the runnable handed to imageView.lazyFlush. The null check matters because detach can
     * clear deformFilter after the runnable was queued, so the field is read once.
     */
    private void bloatChest(float offsetX,float offsetY,float viewWidth,float viewHeight,ChestData chestData){
        CGEDeformFilterWrapper filter = deformFilter;
        if (filter != null) {
            filter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, chestData.getRadius(), value);
        }
    }

    /**
     * Refresh counterpart of bloatChest with the same body; the radius is fetched from chestData
     * when the runnable runs, so a radius changed after refresh queued it is still used.
     */
    private void bloatChestAgain(float offsetX,float offsetY,float viewWidth,float viewHeight,ChestData chestData){
        CGEDeformFilterWrapper filter = deformFilter;
        if (filter != null) {
            filter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, chestData.getRadius(), value);
        }
    }

    @Override
    public void apply(float value) {
        // Every queued bloat reads this field when it runs, not when it was queued, so runnables
        // queued by earlier events also use the newest strength.
        this.value = interpolate(value);
        final ChestData chestData = storyView.getChestData();
        final PointF center = chestData.getCenter();

        // Restoring before queuing means each call draws one bloat from the restored state rather
        // than stacking it on the previous one.
        deformFilter.restore();

        // Size and origin are read here on the calling thread and handed to the runnable as plain
        // floats.
        final TextureRenderer.Viewport viewport = imageView.getRenderViewport();
        final float viewWidth = viewport.width;
        final float viewHeight = viewport.height;
        // Offsets are relative to viewport.x and viewport.y. For example, a center of (500, 300)
        // with x = 40 and y = 0 gives (460, 300).
        final float offsetX = center.x - viewport.x;
        final float offsetY = center.y - viewport.y;

        if (deformFilter != null) {
            imageView.lazyFlush(true, () -> bloatChest(offsetX, offsetY, viewWidth, viewHeight,chestData));
        }

    }

    @Override
    public void refresh() {
        // Keeps the current value and only redraws the bloat at the ChestData center and radius;
        // with no filter attached it skips both restore and queuing.
        ChestData chestData = storyView.getChestData();
        final PointF center = chestData.getCenter();
        if (deformFilter != null)
            deformFilter.restore();
        final TextureRenderer.Viewport viewport = imageView.getRenderViewport();
        final float viewWidth = viewport.width;
        final float viewHeight = viewport.height;
        final float offsetX = center.x - viewport.x;
        final float offsetY = center.y - viewport.y;

        if (deformFilter != null) {
            imageView.lazyFlush(true, () -> bloatChestAgain(offsetX, offsetY, viewWidth, viewHeight,chestData));
        }
    }

    @Override
    public void attach(StoryView storyView, ImageGLSurfaceView imageView, CGEDeformFilterWrapper deformFilter) {
        this.imageView = imageView;
        this.deformFilter = deformFilter;
        this.storyView = storyView;

        // Handlers reach the fields through ChestDeformer.this at call time, so they use whatever
        // attach stored last.
        storyView.setChestListener(new DragListener() {

            // This helper and the two below share one body: return if detach already cleared the
            // filter, else bloat with the radius and strength current at run time.
            private void bloatChestOnDrag(float offsetX, float offsetY, float viewWidth, float viewHeight,ChestData chestData) {
                if (ChestDeformer.this.deformFilter == null) {
                    return;
                }
                ChestDeformer.this.deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, chestData.getRadius(), value);

            }

            private void bloatChestOnDragEnd(float offsetX, float offsetY, float viewWidth, float viewHeight,ChestData chestData) {
                if (ChestDeformer.this.deformFilter == null) {
                    return;
                }
                ChestDeformer.this.deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, chestData.getRadius(), value);

            }

            private void bloatChestOnRotate(float offsetX, float offsetY, float viewWidth, float viewHeight,ChestData chestData) {
                if (ChestDeformer.this.deformFilter == null) {
                    return;
                }
                ChestDeformer.this.deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, chestData.getRadius(), value);

            }

            @Override
            public void onDrag(float cx, float cy) {
                // The drag point replaces the stored center here, while the radius still comes
                // from ChestData; for example cx = 520 with viewport.x = 40 bloats at x = 480.
                final ChestData chestData = ChestDeformer.this.storyView.getChestData();

                ChestDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = ChestDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;
                final float offsetX = cx - viewport.x;
                final float offsetY = cy - viewport.y;

                ChestDeformer.this.imageView.lazyFlush(true,
                        () -> bloatChestOnDrag(offsetX, offsetY, viewWidth, viewHeight,chestData));
            }

            @Override
            public void onDragEnd(float cx, float cy) {
                // Repeats the onDrag work for the release point, leaving the bloat where the drag
                // stopped.
                final ChestData chestData = ChestDeformer.this.storyView.getChestData();

                ChestDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = ChestDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;
                final float offsetX = cx - viewport.x;
                final float offsetY = cy - viewport.y;

                ChestDeformer.this.imageView.lazyFlush(true,
                        () -> bloatChestOnDragEnd(offsetX, offsetY, viewWidth, viewHeight, chestData));
            }

            // The radius argument is not read. Only the radius now stored in ChestData changes the
            // result.
            @Override
            public void onScale(float radius) {

                final ChestData chestData = ChestDeformer.this.storyView.getChestData();
                final PointF center = chestData.getCenter();

                ChestDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = ChestDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;
                final float offsetX = center.x - viewport.x;
                final float offsetY = center.y - viewport.y;

                // Inline form of the helpers: the same null check and bloat, with the radius read
                // when it runs.
                ChestDeformer.this.imageView.lazyFlush(true, new Runnable() {
                    @Override
                    public void run() {
                        if (ChestDeformer.this.deformFilter == null) {
                            return;
                        }
                        ChestDeformer.this.deformFilter.bloatDeform(offsetX, offsetY, viewWidth, viewHeight, chestData.getRadius(), value);

                    }
                });

            }

            // The radius argument is not read. A resize end only reapplies the bloat at the current
            // center and radius.
            @Override
            public void onRotate(float radius) {
                final ChestData chestData = ChestDeformer.this.storyView.getChestData();
                final PointF center = chestData.getCenter();

                ChestDeformer.this.deformFilter.restore();

                final TextureRenderer.Viewport viewport = ChestDeformer.this.imageView.getRenderViewport();
                final float viewWidth = viewport.width;
                final float viewHeight = viewport.height;
                final float offsetX = center.x - viewport.x;
                final float offsetY = center.y - viewport.y;

                ChestDeformer.this.imageView.lazyFlush(true,
                        () -> bloatChestOnRotate(offsetX, offsetY, viewWidth, viewHeight, chestData));


            }


        });
    }

    @Override
    public void detach() {
        // The listener is removed first, so no new callback runs against the nulled fields;
        // runnables already queued find the filter null and skip.
        if (storyView != null) {
            storyView.setChestListener(null);
        }
        imageView = null;
        storyView = null;
        deformFilter = null;
    }
}
