/*
 * Declares every geometry query abstract, so each concrete shape supplies its own box, centre,
 * outline path, region, hit tests, line crossings and padding. Code holding it as an Area can use
 * it like any other puzzle area. Beyond Area it adds a clip path and a rotation.
 */
package shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Area;
import com.xiaopo.flying.puzzle.Line;

import java.util.List;

/**
 * A puzzle area with a shaped outline (the shape area of a single-image theme layout). Each shape
 * keeps its own centre, size and padding; the box (left, top, right, bottom) is the padded one.
 */
public abstract class BaseShape implements Area {

    public abstract float getLeft();

    public abstract float getTop();

    public abstract float getRight();

    public abstract float getBottom();

    public abstract float getWidth();

    public abstract float getHeight();

    public abstract float getCenterX();

    public abstract float getCenterY();

    public abstract PointF getCenter();

    public abstract Region getRegion();

    public abstract boolean containsPoint(PointF p);

    public abstract boolean crossesLine(Line line);

    public abstract List<Line> getLines();

    public abstract PointF[] getIntersections(Line line);

    public abstract void setPaddings(float left, float top, float right, float bottom);

    public abstract float getPaddingLeft();

    public abstract float getPaddingTop();

    public abstract float getPaddingRight();

    /** Cuts path out of the shape's outline. */
    public abstract void setClipPath(Path path);

    public abstract void setRotation(float rotation);

    public abstract float getRotation();

    /**
     * Restated from Area; contains(x, y) and containsPoint both answer hit tests, and each
     * subclass implements them.
     */
    @Override
    public abstract RectF getBounds();

    @Override
    public abstract Path getPath();

    @Override
    public abstract boolean contains(float x, float y);
}
