/*
 * Drops clicks while one static flag is off: the first click turns it off for all instances and
 * posts a task to the view's queue that turns it back on.
 */
package app.ui;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public static boolean clickEnabled = true;
    private static final Runnable reenableClick = () -> clickEnabled = true;

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        if (clickEnabled) {
            clickEnabled = false;
            v.post(reenableClick);
            onDebouncedClick(v);
        }
    }
}
