package com.elrelin.neonphotoeffect.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated image.
 * The creator can add graphics objects and remove them, triggering the appropriate drawing and
 * invalidation within the view.
 *
 * <p>Supports scaling and mirroring of the graphics. Items are expressed in terms of an image
 * size, but need to be scaled up to the full view size, and mirrored when the image is flipped.
 *
 * <p>Associated {@link Graphic} items should use the following methods to convert to view
 * coordinates for the graphics that are drawn:
 * 1) {@link Graphic#scaleImageValue(float)} adjusts the size of the supplied value from the image
 * scale to the view scale.
 *
 * <p>Use {@link Graphic#translateX(float)} and {@link Graphic#translateY(float)} to adjust the
 * coordinate from the image's coordinate system to the view coordinate system.
 */
public class GraphicOverlay extends View {
    /**
     * Guards the graphics list and the image size, flip and dirty state shared between callers and
     * onDraw.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    // Matrix for transforming from image coordinates to overlay view coordinates.
    private final Matrix transformMatrix = new Matrix();
    private int imageWidth;
    private int imageHeight;
    // The factor of overlay View size to image size. Anything in the image coordinates need to be
    // scaled by this amount to fit with the overlay View.
    private float scale = 1.0f;
    // The number of horizontal pixels needed to be cropped on each side to fit the image with the
    // overlay View after scaling.
    private float offsetX;
    // The number of vertical pixels needed to be cropped on each side to fit the image with the
    // overlay View after scaling.
    private float offsetY;
    private boolean isFlipped;
    // Set when the layout or image info changes, so the matrix is recomputed on the next draw
    private boolean dirty = true;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses a software layer, so graphics are drawn without hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Any resize changes the view size the matrix was built from.
        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    private void onLayoutChanged(
            View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        dirty = true;
    }

    private void updateTransformMatrix() {
        // Skipped until an image size is set, since both sizes are used as divisors below.
        if (dirty && imageWidth > 0 && imageHeight > 0) {
            // Center-crop: the image is scaled to cover the whole view, with the overflow split
            // equally on both sides. For a 1080x1920 view and a 480x640 image, 0.5625 < 0.75, so
            // scale = 1920/640 = 3 and offsetX = (1920*0.75 - 1080)/2 = 180.
            float viewAspectRatio = (float) getWidth() / getHeight();
            float imageAspectRatio = (float) imageWidth / imageHeight;
            offsetX = 0;
            offsetY = 0;

            if (viewAspectRatio > imageAspectRatio) {
                // Fit horizontally
                scale = (float) getWidth() / imageWidth;
                offsetY = (getWidth() / imageAspectRatio - getHeight()) / 2;
            } else {
                // Fit vertically
                scale = (float) getHeight() / imageHeight;
                offsetX = (getHeight() * imageAspectRatio - getWidth()) / 2;
            }

            transformMatrix.reset();
            transformMatrix.setScale(scale, scale);
            // Scale, then shift, matching translateX and translateY. With the numbers above, image
            // x 100 maps to 100*3 - 180 = 120.
            transformMatrix.postTranslate(-offsetX, -offsetY);

            if (isFlipped) {
                // Mirrors around the view centre, mapping x to width - x.
                transformMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
            }

            dirty = false;
        }
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void addGraphic(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clearGraphics() {
        synchronized (lock) {
            graphics.clear();
        }
        // postInvalidate may be called from any thread, unlike invalidate.
        postInvalidate();
    }

    /**
     * Returns the height of the image that's being fed.
     */
    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Returns the width of the image that's being fed.
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Removes a graphic from the overlay.
     */
    public void removeGraphic(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the source information of the image, including size and whether it is flipped, which
     * informs how to transform image coordinates later.
     *
     * @param imageWidth  the width of the image
     * @param imageHeight the height of the image
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        // Zero passes this check. updateTransformMatrix then skips its update and keeps the
        // previous matrix.
        if (imageHeight < 0 || imageWidth < 0) {
            throw new IllegalStateException("image height and width must be positive");
        }
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isFlipped = isFlipped;
            dirty = true;
        }
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // Recomputed under the lock, so image info cannot change mid-update.
            updateTransformMatrix();
            // Graphics are drawn in insertion order, so later ones paint over earlier ones.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element. Add instances to the overlay using {@link GraphicOverlay#addGraphic(Graphic)}.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public Context getContext() {
            // Returns the application context, not the overlay's own context.
            return overlay.getContext().getApplicationContext();
        }

        public Matrix getMatrix() {
            return overlay.transformMatrix;
        }

        public boolean isFlipped() {
            return overlay.isFlipped;
        }

        public void invalidate() {
            overlay.postInvalidate();
        }

        /**
         * Adjusts the supplied value from the image scale to the view scale.
         */
        public float scaleImageValue(float imagePixel) {
            return imagePixel * overlay.scale;
        }

        /**
         * Adjusts the x coordinate from the image's coordinate system to the view coordinate system.
         */
        public float translateX(float x) {
            if (overlay.isFlipped) {
                // Same result as the flipped matrix: width minus the unflipped view x.
                return overlay.getWidth() - (scaleImageValue(x) - overlay.offsetX);
            }
            return scaleImageValue(x) - overlay.offsetX;
        }

        /**
         * Adjusts the y coordinate from the image's coordinate system to the view coordinate system.
         */
        public float translateY(float y) {
            return scaleImageValue(y) - overlay.offsetY;
        }
    }
}
