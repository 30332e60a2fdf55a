/*
 * Draws a padded five-pointed star centred on a base rectangle and hit-tests against it. Here size
 * is half the rect's shorter side, and the edge getters report a square reaching size minus
 * padding from the centre. getPath places each point as an offset from the centre scaled by that
 * square's width. getRegion and contains rebuild the path on every call, and the path, bounds and
 * region fields are reused, so each call overwrites the previous result.
 */
package shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Arrays;
import java.util.List;

import com.xiaopo.flying.puzzle.Line;

public class Star extends BaseShape {
    private PointF center;
    private float size;
    private float padding;

    private Path path = new Path();
    private RectF bounds = new RectF();
    private Path clipPath = null;
    private Region region = new Region();

    public Star() {
    }

    public Star(RectF baseRect) {
        this();
        fitToRect(baseRect);
    }

    /**
     * Shares the source's center PointF and leaves the clip path unset.
     */
    public Star(Star src) {
        center = src.center;
        size = src.size;
        padding = src.padding;
    }

    private void fitToRect(RectF r) {
        center = new PointF((r.left + r.right) / 2, (r.top + r.bottom) / 2);
        // A 200 by 100 rect gives size 50, so with no padding the square spans the centre ± 50.
        size = Math.min((r. right - r.left) / 2, (r.bottom - r.top) / 2);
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
        // Points are visited in pentagram order, skipping one each time: left arm, right arm,
        // lower left, top, lower right. The outline crosses itself. With Path's default WINDING
        // fill the inner pentagon is still filled, whereas EVEN_ODD would leave it hollow.
        // Coordinates are offsets from the centre, in box widths.
        path.moveTo(getCenterX() - getWidth() * 0.5f, getCenterY() - getWidth() * 0.16f);
        path.lineTo(getCenterX() + getWidth() * 0.5f, getCenterY() - getWidth() * 0.16f);
        path.lineTo(getCenterX() - getWidth() * 0.32f, getCenterY() + getWidth() * 0.45f);
        path.lineTo(getCenterX(), getCenterY() - getWidth() * 0.5f);
        path.lineTo(getCenterX() + getWidth() * 0.32f, getCenterY() + getWidth() * 0.45f);
        path.lineTo(getCenterX() - getWidth() * 0.5f, getCenterY() - getWidth() * 0.16f);
        path.close();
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
        // Each side moves in by padding: center x 50, size 50, padding 5 gives left 5, right 95
        // and width 90, and the star scales with that width.
        return center.x + padding - size;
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
        // Only left is stored; every padding getter returns it.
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
        // x and y are truncated to ints, and the whole path and region are rebuilt on every call.
        return getRegion().contains((int) x, (int) y);
    }

    @Override
    public float getTop() {
        return center.y + padding - size;
    }
    @Override
    public float getRight() {
        return center.x - padding + size;
    }
    @Override
    public float getCenterX() {
        return center.x;
    }


    @Override
    public float getBottom() {
        return center.y - padding + size;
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
