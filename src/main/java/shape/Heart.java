/*
 * Draws a padded heart from four cubic curves inside the square fitted to a base rectangle, and
 * hit-tests against it. The edge getters inset that square by twice the padding on each side.
 * getPath places every point as a fraction of the resulting width and height, measured from the
 * top-left corner. getRegion and contains rebuild from getPath on every call, and the path, bounds
 * and region fields are reused, so each call overwrites the previous result.
 */
package shape;

import android.annotation.SuppressLint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Arrays;
import java.util.List;

import com.xiaopo.flying.puzzle.Line;

public class Heart extends BaseShape {
    private PointF center;
    private float size;
    private float padding;

    private Path path = new Path();
    private RectF bounds = new RectF();
    private Path clipPath = null;
    private Region region = new Region();

    public Heart() {
    }

    public Heart(RectF baseRect) {
        this();
        fitToRect(baseRect);
    }

    /**
     * Shares the source's center PointF and does not copy the clip path.
     */
    public Heart(Heart src) {
        center = src.center;
        size = src.size;
        padding = src.padding;
    }

    private void fitToRect(RectF r) {
        center = new PointF((r.left + r.right) / 2, (r.top + r.bottom) / 2);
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
    @SuppressLint("RestrictedApi")
    public Path getPath() {
        path.reset();
        // Starts at the notch, centred one fifth of the way down. The first two curves trace the
        // left lobe to the bottom tip, and the last two mirror them back, with x fractions paired
        // as 5/14 and 9/14, 1/28 and 27/28, 1/14 and 13/14, 3/7 and 4/7. For a 100 by 100 box at
        // (0,0) the notch is (50,20), the tip (50,100) and the side points (3.57,40) and
        // (96.43,40).
        path.moveTo(getLeft() + getWidth()/2, getTop() + getHeight()/5);
        // getWidth() returns a float, so getWidth() * 5/14 is float arithmetic, not integer
        // division.
        path.cubicTo(getLeft() + getWidth() * 5/14, getTop() + 0,
                getLeft() + 0, getTop() + getHeight()/15,
                getLeft() + getWidth()/28, getTop() + getHeight() * 2/5);
        path.cubicTo(getLeft() + getWidth()/14, getTop() + getHeight() * 2/3,
                getLeft() + getWidth() * 3/7, getTop() + getHeight() * 5/6,
                getLeft() + getWidth()/2, getTop() + getHeight());
        path.cubicTo(getLeft() + getWidth() * 4/7, getTop() + getHeight() * 5/6,
                getLeft() + getWidth() * 13/14, getTop() + getHeight() * 2/3,
                getLeft() + getWidth() * 27/28, getTop() + getHeight() * 2/5);
        path.cubicTo(getLeft() + getWidth(), getTop() + getHeight()/15,
                getLeft() + getWidth() * 9/14, getTop() + 0,
                getLeft() + getWidth()/2, getTop() + getHeight()/5);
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
        // Each side moves in by 2 × padding: center x 50, size 100, padding 5 gives left 50 + 10 −
        // 50 = 10, right 90 and width 80.
        return center.x + (2 * padding) - size / 2;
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
        // Only left is stored; all padding getters return it.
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
