/*
 * Converts dp to pixels with the context's display density; 10 dp at density 2.0 gives 20 px.
 */
package app.icons.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
