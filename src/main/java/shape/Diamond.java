/*
 * Builds a padded diamond inside the square fitted to a base rectangle and hit-tests against it.
 * The constructor fixes the centre and side length, and each edge getter insets that square by
 * 2.8284 times the padding. getPath joins the midpoints of the inset box's four edges, and
 * getRegion and contains rebuild from getPath on every call. The path, bounds and region fields
 * are reused, so each call overwrites the previous result.
 */
package shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Arrays;
import java.util.List;

import com.xiaopo.flying.puzzle.Line;

public class Diamond extends BaseShape {
    private PointF center;
    private float size;
    private float padding;

    private Path path = new Path();
    private RectF bounds = new RectF();
    private Path clipPath = null;
    private Region region = new Region();

    public Diamond() {
    }

    public Diamond(RectF baseRect) {
        this();
        fitToRect(baseRect);
    }

    /**
     * Shares the source's center PointF and leaves the clip path unset.
     */
    public Diamond(Diamond src) {
        center = src.center;
        size = src.size;
        padding = src.padding;
    }

    private void fitToRect(RectF r) {
        center = new PointF((r.left + r.right) / 2, (r.top + r.bottom) / 2);
        // The side is the shorter side of r, so a 200 by 100 rect gives a 100-wide square centred
        // on the rect's centre.
        size = Math.min(r. right - r.left, r.bottom - r.top);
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
    public Path getPath() {
        path.reset();
        // The final lineTo returns to the start instead of calling close(); filling treats the
        // contour as closed either way.
        path.moveTo(getCenterX(), getTop());
        path.lineTo(getRight(), getCenterY());
        path.lineTo(getCenterX(), getBottom());
        path.lineTo(getLeft(), getCenterY());
        path.lineTo(getCenterX(), getTop());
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
        // The path's own bounds, truncated to ints, clip the region, so a fractional right or
        // bottom edge loses up to a pixel.
        region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        return region;
    }


    @Override
    public float getLeft() {
        // Each side moves in by 2.8284 × padding: center x 50, size 100, padding 5 gives left 50 +
        // 14.14 − 50 = 14.14, right 85.86 and width 71.72; with size 100, a padding of about 17.7
        // or more collapses the diamond.
        return center.x + (1.4142f * padding * 2) - size / 2;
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
        // Only left is stored and read back by every padding getter.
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
        return center.y + (1.4142f * padding * 2) - size / 2;
    }
    @Override
    public float getRight() {
        return center.x - (1.4142f * padding * 2) + size / 2;
    }
    @Override
    public float getCenterX() {
        return center.x;
    }


    @Override
    public float getBottom() {
        return center.y - (1.4142f * padding * 2) + size / 2;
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
