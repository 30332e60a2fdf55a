/*
 * Base class for the body controls. Each holds one Matrix that maps local shape coordinates to the
 * view, and derives corners, centre, hit tests and on-view size from it. setMatrix copies the
 * given matrix into the owned one and then calls onMatrixChanged so subclasses see the new value.
 * getMatrix returns the live instance, so edits made through it skip onMatrixChanged.
 */
package app.icons.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * A shape of getWidth() x getHeight() in its own coordinates, placed on the view by its matrix.
 * Bound and corner points are in the order top-left, top-right, bottom-left, bottom-right.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    /**
     * Scratch matrix that contains reuses and overwrites on each call.
     */
    private final Matrix inverse = new Matrix();
    /**
     * Shared scratch buffer that getCurrentWidth and getCurrentHeight both overwrite.
     */
    private final float[] matrixValues = new float[9];

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        onMatrixChanged();
    }

    /**
     * Called after the matrix changed; subclasses that keep values derived from it refresh them here.
     */
    public void onMatrixChanged() {
    }

    /**
     * Called once the sticker is in its view.
     */
    public void onAdded() {
    }

    public void getBoundPoints(float[] points) {
        points[0] = 0f;
        points[1] = 0f;
        points[2] = getWidth();
        points[3] = 0f;
        points[4] = 0f;
        points[5] = getHeight();
        points[6] = getWidth();
        points[7] = getHeight();
    }

    public void getMappedPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    /**
     * The four corners on the view.
     */
    public float[] getCornerPoints() {
        float[] bounds = new float[8];
        float[] corners = new float[8];
        getBoundPoints(bounds);
        getMappedPoints(corners, bounds);
        return corners;
    }

    /**
     * The centre on the view, as a new point.
     */
    public PointF getCenter() {
        PointF center = new PointF();
        // Fresh scratch arrays are made on every call, so the returned point is new and shares
        // nothing.
        getMappedCenterPoint(center, new float[2], new float[2]);
        return center;
    }

    /**
     * Writes the centre on the view into dst; mappedPoints and src are scratch arrays of two.
     */
    public void getMappedCenterPoint(PointF dst, float[] mappedPoints, float[] src) {
        src[0] = getWidth() / 2f;
        src[1] = getHeight() / 2f;
        matrix.mapPoints(mappedPoints, src);
        dst.set(mappedPoints[0], mappedPoints[1]);
    }

    /**
     * Whether the view point {x, y} lies inside the sticker.
     */
    public boolean contains(float[] point) {
        // A singular matrix, for example one with scale 0, cannot be inverted, so no point counts
        // as inside.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] local = new float[2];
        inverse.mapPoints(local, point);
        // Edges count as inside. A sticker 200 wide, scaled by 2 and moved to x = 100, contains
        // view x from 100 to 500.
        return local[0] >= 0 && local[0] <= getWidth() && local[1] >= 0 && local[1] <= getHeight();
    }

    /**
     * The width on the view under the given matrix (its scale along the sticker's x axis).
     */
    public float getCurrentWidth(Matrix matrix) {
        matrix.getValues(matrixValues);
        // This is the length of the matrix's first column. A 90° rotation with scale 2 gives
        // hypot(0, 2) = 2, so the width is 2 × getWidth().
        return (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]) * getWidth();
    }

    /**
     * The height on the view under the given matrix (its scale along the sticker's y axis).
     */
    public float getCurrentHeight(Matrix matrix) {
        matrix.getValues(matrixValues);
        // This is the length of the second column, so rotation does not change the result and only
        // the y-axis scale does.
        return (float) Math.hypot(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_Y]) * getHeight();
    }
}
