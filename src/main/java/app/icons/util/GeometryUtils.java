/*
 * Plane vector helpers: vector gives end minus start, and projectLength measures a vector along an
 * axis, so {3, 4} on axis {2, 0} gives 3.
 */
package app.icons.util;

import android.graphics.PointF;

public class GeometryUtils {
    /**
     * The vector from start to end, as {dx, dy}.
     */
    public static float[] vector(PointF start, PointF end) {
        return new float[]{end.x - start.x, end.y - start.y};
    }

    /**
     * The signed length of v projected on the direction of axis: (v . axis) / |axis|.
     */
    public static float projectLength(float[] v, float[] axis) {
        // A zero-length axis divides by zero and yields NaN or infinity.
        return (float) ((v[0] * axis[0] + v[1] * axis[1]) / Math.hypot(axis[0], axis[1]));
    }
}
