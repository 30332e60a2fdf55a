/*
 * Inflates the rating layout and connects its RatingView to the host activity, so the activity
 * hears when the user rates.
 */
package app.rating.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.camera.AppResources;

/**
 * Holds a RatingView; its host activity is the RatingView.OnRatingListener told when the user has
 * rated.
 */
public class RatingFragment extends Fragment {

    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_rating, container, false);
        RatingView ratingView = view.findViewById(AppResources.id.ratingView);
        // The host activity must implement RatingView.OnRatingListener; any other host makes this
        // cast throw ClassCastException when the view is created.
        ratingView.setOnRatingListener((RatingView.OnRatingListener) requireActivity());
        return view;
    }
}
