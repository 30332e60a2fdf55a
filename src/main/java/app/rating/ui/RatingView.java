/*
 * Reports every star change the user makes as a completed rating to an optional listener that is
 * set after construction.
 */
package app.rating.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * Stars the user rates with. A rating the user sets completes the rating and is reported to the
 * OnRatingListener.
 */
public class RatingView extends AppCompatRatingBar {
    private OnRatingListener listener;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Changes made from code (fromUser false) are ignored. Each further change by the user
        // calls onRatingCompleted again, and with no listener set nothing is reported.
        setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser && listener != null) {
                listener.onRatingCompleted();
            }
        });
    }

    public void setOnRatingListener(OnRatingListener listener) {
        this.listener = listener;
    }

    public interface OnRatingListener {
        void onRatingCompleted();
    }
}
