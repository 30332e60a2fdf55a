/*
 * Scales SVG path data into a square box centred on a base rectangle and hit-tests against the
 * result. fitToRect sets the centre and side length that every edge getter derives from. getPath
 * parses the data afresh, maps it into those bounds and subtracts any clip path, and getRegion and
 * contains build on getPath. The path, bounds and region fields are reused, so each call
 * overwrites what the last one returned. fitToRect must run before any geometry call, since every
 * edge getter reads center.
 */
package shape;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import androidx.core.graphics.PathParser;

import java.util.Arrays;
import java.util.List;

import com.xiaopo.flying.puzzle.Line;

public class CustomPath extends BaseShape {
    private PointF center;
    private float size;
    private float padding;
    private String pathData;

    private Path path = new Path();
    private RectF bounds = new RectF();
    private Path clipPath = null;
    private Region region = new Region();

    public CustomPath() {
    }

    public CustomPath(RectF baseRect, String pathData) {
        this();
        fitToRect(baseRect);
        setPathData(pathData);
    }

    /**
     * Shares the source's center PointF instead of copying it; the clip path is not carried over,
     * so the copy starts unclipped.
     */
    public CustomPath(CustomPath src) {
        center = src.center;
        size = src.size;
        padding = src.padding;
        pathData = src.pathData;
    }

    /**
     * The side is the shorter side of r: (0,0,200,100) gives center (100,50), size 100 and bounds
     * (50,0,150,100); padding never enters these bounds.
     */
    public void fitToRect(RectF r) {
        center = new PointF((r.left + r.right) / 2, (r.top + r.bottom) / 2);
        size = Math.min(r. right - r.left, r.bottom - r.top);
    }

    public void setPathData(String pathData) {
        this.pathData = pathData;
    }

    @Override
    public float getHeight() {
        return getBottom() - getTop();
    }

    @Override
    public float getWidth() {
        return getRight() - getLeft();
    }

    @Override
    public void setRotation(float rotation) {

    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public void setPadding(float padding) {
        setPaddings(padding, padding, padding, padding);
    }

    @Override
    public List<Line> getLines() {
        return Arrays.asList();
    }

    @Override
    public PointF getCenter() {
        return new PointF(getCenterX(), getCenterY());
    }

    @Override
    @SuppressLint("RestrictedApi")
    public Path getPath() {
        path.reset();
        // Parsing happens on every call, so a new setPathData takes effect on the next getPath
        // with no cache to clear.
        path.addPath(PathParser.createPathFromPathData(pathData));
        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio: data bounds 24 by 12 in a 100 by 100 box scale by
        // min(100/24, 100/12) ≈ 4.17, giving a 100 by 50 shape between y 25 and 75.
        matrix.setRectToRect(pathBounds, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
        path.transform(matrix);
        if (clipPath != null) {
            path.op(clipPath, Path.Op.DIFFERENCE); // has to be after anything else
        }
        return path;
    }

    @Override
    public float getPadding() {
        return padding;
    }

    @Override
    public RectF getBounds() {
        bounds.set(getLeft(), getTop(), getRight(), getBottom());
        return bounds;
    }

    @Override
    public Region getRegion() {
        RectF rect = new RectF();
        Path path = getPath();
        path.computeBounds(rect, true);
        // The clip rectangle truncates the path bounds to ints, so fractional edges move toward
        // zero, e.g. right 99.7 becomes 99.
        region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        return region;
    }


    @Override
    public float getLeft() {
        return center.x - size/2;
    }

    @Override
    public void setClipPath(Path path) {
        this.clipPath = new Path(path);
    }

    @Override
    public boolean crossesLine(Line line) {
        return false;
    }


    @Override
    public void setPaddings(float left, float top, float right, float bottom) {
        // Only left is kept; every padding getter returns it.
        this.padding = left;
    }
    @Override
    public boolean containsPoint(PointF p) {
        return contains(p.x, p.y);
    }
    @Override
    public float getCenterY() {
        return center.y;
    }
    @Override
    public float getPaddingLeft() {
        return padding;
    }
    @Override
    public boolean contains(float x, float y) {
        // Each hit test truncates x and y and rebuilds the parsed path and the region.
        return getRegion().contains((int) x, (int) y);
    }

    @Override
    public float getTop() {
        return center.y - size/2;
    }
    @Override
    public float getRight() {
        return center.x + size/2;
    }
    @Override
    public float getCenterX() {
        return center.x;
    }


    @Override
    public float getBottom() {
        return center.y + size/2;
    }
    @Override
    public float getPaddingTop() {
        return padding;
    }
    @Override
    public float getPaddingRight() {
        return padding;
    }


    @Override
    public PointF[] getIntersections(Line line) {
        // Null, not an empty array, so callers must check before use.
        return null;
    }
}
