/*
 * Keeps a ViewPager2's inner list in charge of its own swipes. A touch-down asks the parent chain
 * not to intercept, and the scroll state drops that request once the list settles to idle.
 */
package app.image;

import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/** Helpers for the RecyclerView that a ViewPager2 pages with. */
public class RecyclerViewKt {

    /** ViewPager2 holds its pages in one RecyclerView, its only child. */
    public static RecyclerView getRecyclerView(ViewPager2 viewPager) {
        return (RecyclerView) viewPager.getChildAt(0);
    }

    /**
     * While a finger is down on the list or it is being dragged, its parents may not take the
     * gesture over, so a swipe between pages is not stolen by the layout around the pager.
     */
    public static void addTouchAndScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    disallowParentIntercept(rv, true);
                }
                // Returning false means the listener only watches; the list still handles the
                // gesture itself.
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Dragging and settling keep the request on; idle turns it off so the parents can
                // intercept again.
                disallowParentIntercept(rv, newState != RecyclerView.SCROLL_STATE_IDLE);
            }
        });
    }

    private static void disallowParentIntercept(RecyclerView recyclerView, boolean disallow) {
        ViewParent parent = recyclerView.getParent();
        // The request passes up through every ancestor, and a list with no parent is skipped.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(disallow);
    }
}
