/*
 * Draws a padded regular hexagon centred on a base rectangle and hit-tests against it. Here size
 * is a radius, half the rect's shorter side. The edge getters report a box reaching size minus
 * padding from the centre, while getPath puts six vertices on a circle of radius size minus twice
 * the padding, so the drawn shape sits inside the reported bounds. getRegion and contains rebuild
 * from getPath on each call, and the path, bounds and region fields are reused.
 */
package shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Arrays;
import java.util.List;

import com.xiaopo.flying.puzzle.Line;

public class Hexagon extends BaseShape {
    private PointF center;
    private float size;
    private float padding;

    private Path path = new Path();
    private RectF bounds = new RectF();
    private Path clipPath = null;
    private Region region = new Region();

    public Hexagon() {
    }

    public Hexagon(RectF baseRect) {
        this();
        fitToRect(baseRect);
    }

    /**
     * Shares the source's center PointF and leaves the clip path unset.
     */
    public Hexagon(Hexagon src) {
        center = src.center;
        size = src.size;
        padding = src.padding;
    }

    private void fitToRect(RectF r) {
        center = new PointF((r.left + r.right) / 2, (r.top + r.bottom) / 2);
        // A 200 by 100 rect gives size 50, a radius from the centre rather than a side length.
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
        // With size 50 and padding 5 the radius is 40, while getBounds() spans centre ± 45. The
        // first vertex lies right of the centre, so left and right are points and the top and
        // bottom edges are flat at centre ± 40 · sin 60° ≈ 34.64.
        float innerRadius = size - 2 * padding;
        path.reset();
        path.moveTo(getCenterX() + (float) Math.cos(0) * innerRadius, getCenterY() + (float) Math.sin(0) * innerRadius);
        // one vertex every 60 degrees (pi / 3 radians)
        for (int i = 1; i < 6; i++) {
            // Screen y grows downward, so increasing angles step clockwise on screen.
            path.lineTo(getCenterX() + (float) Math.cos(i * 1.0471976F) * innerRadius, getCenterY() + (float) Math.sin(i * 1.0471976F) * innerRadius);
        }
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
        // The region is clipped to the hexagon's own truncated bounds, not getBounds(), so hit
        // tests follow the drawn outline.
        region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        return region;
    }


    @Override
    public float getLeft() {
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
