/*
 * Draws a padded rounded square inside the square fitted to a base rectangle and hit-tests against
 * it. The edge getters inset that square by twice the padding on each side. getPath adds a round
 * rect over exactly those bounds with the stored corner radius, and getRegion and contains rebuild
 * from getPath on every call. The path, bounds and region fields are reused, so each call
 * overwrites the previous result.
 */
package shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Arrays;
import java.util.List;

import com.xiaopo.flying.puzzle.Line;

/**
 * Rounded square. setRotation and getRotation carry the corner radius, not an angle.
 */
public class RoundRect extends BaseShape {
    private PointF center;
    private float size;
    private float padding;
    /**
     * Uses the same units as the bounds and is set only through setRotation; zero, the default,
     * gives square corners.
     */
    private float cornerRadius;

    private Path path = new Path();
    private RectF bounds = new RectF();
    private Path clipPath = null;
    private Region region = new Region();

    public RoundRect() {
    }

    public RoundRect(RectF baseRect) {
        this();
        fitToRect(baseRect);
    }

    /**
     * center is shared with the source rather than copied; cornerRadius comes across but the clip
     * path does not.
     */
    public RoundRect(RoundRect src) {
        center = src.center;
        size = src.size;
        padding = src.padding;
        cornerRadius = src.cornerRadius;
    }

    private void fitToRect(RectF r) {
        center = new PointF((r.left + r.right) / 2, (r.top + r.bottom) / 2);
        size = Math.min(r. right - r.left, r.bottom - r.top);
    }

    @Override
    public void setRotation(float rotation) {
        this.cornerRadius = rotation;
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
    public Path getPath() {
        // path is a reused field, so without the reset each call would add another round rect on
        // top of the last.
        path.reset();
        // the rotation value is used as the corner radius
        path.addRoundRect(getBounds(), cornerRadius, cornerRadius, Path.Direction.CCW);
        // The difference runs once the round rect is complete; any shape added after it would not
        // be clipped.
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
        region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        return region;
    }


    @Override
    public float getLeft() {
        // Each side moves in by 2 × padding: center x 50, size 100, padding 5 gives left 10, right
        // 90 and width 80; with size 100, a padding of 25 or more leaves the box empty or
        // inverted.
        return center.x + (2 * padding) - size / 2;
    }

    @Override
    public float getRotation() {
        return cornerRadius;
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
        // Only left is kept; all four padding getters return it.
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
        return getRegion().contains((int) x, (int) y);
    }

    @Override
    public float getTop() {
        return center.y + (2 * padding) - size / 2;
    }
    @Override
    public float getRight() {
        return center.x - (2 * padding) + size / 2;
    }
    @Override
    public float getCenterX() {
        return center.x;
    }


    @Override
    public float getBottom() {
        return center.y - (2 * padding) + size / 2;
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
        return null;
    }
}
