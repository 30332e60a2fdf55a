/*
 * Lists a fixed set of crop aspect ratios and tracks a single selected position. Each bind labels
 * the row and animates its icon between a selected and an unselected layout, using one
 * ConstraintSet shared by all rows. A tap moves the selection, rebinds every row so the old and
 * new rows animate, and then reports the position to the listener.
 */
package app.camera.ui.ratio;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;

import app.camera.AppResources;

import java.util.ArrayList;
import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    private List<Ratio> ratios;
    /**
     * Starts at 0, the free ratio.
     */
    private int selectedPosition;
    /**
     * One set is reused for every row; updateItemState clones from the row first, so no
     * constraints carry over from the row handled before.
     */
    private ConstraintSet constraints;
    private RatioListener listener;

    public RatioAdapter(RatioListener cropperRatioListener) {
        ratios = new ArrayList<>();
        constraints = new ConstraintSet();
        this.listener = cropperRatioListener;
        initRatios();
        selectedPosition = 0;
    }

    private void initRatios() {
        // Index 0 is 0:0 and is labelled with the free-ratio string instead of its numbers. After
        // it come 1:1 and five wider ratios, then those five turned to portrait, 12 entries in
        // all.
        ratios.add(new Ratio(0, 0));
        ratios.add(new Ratio(1, 1));
        ratios.add(new Ratio(4, 3));
        ratios.add(new Ratio(16, 9));
        ratios.add(new Ratio(3, 2));
        ratios.add(new Ratio(5, 4));
        ratios.add(new Ratio(7, 5));

        ratios.add(new Ratio(3, 4));
        ratios.add(new Ratio(9, 16));
        ratios.add(new Ratio(2, 3));
        ratios.add(new Ratio(4, 5));
        ratios.add(new Ratio(5, 7));
    }

    /**
     * Clones the row's current constraints so that only the icon's top edge changes. When
     * selected, the top constraint is cleared. When not selected, the icon's top is tied to the
     * parent's bottom. The label color changes with it.
     */
    private void updateItemState(boolean activated, RatioViewHolder viewHolder) {
        constraints.clone(viewHolder.container);
        if (activated) {
            constraints.clear(viewHolder.icon.getId(), ConstraintSet.TOP);
            viewHolder.label.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), AppResources.ColorIds.selected_item));
        } else {
            constraints.connect(viewHolder.icon.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            viewHolder.label.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), android.R.color.white));
        }
        Transition transition = new ChangeBounds();
        // A 350 ms bounds change with an anticipate-overshoot curve of tension 1, so the icon
        // pulls back slightly before moving and overshoots at the end.
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1f));
        // Must run before applyTo so the constraint change animates instead of jumping.
        TransitionManager.beginDelayedTransition(viewHolder.container, transition);
        // Apply the other changes to the container
        constraints.applyTo(viewHolder.container);

    }

    public Ratio getRatio(int position) {
        return ratios.get(position);
    }

    public Ratio getRatioItem(int position) {
        // Same lookup as getRatio; both throw for positions outside 0 to 11.
        return ratios.get(position);
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RatioViewHolder holder, int position) {
        Ratio ratio = ratios.get(position);
        if (position == 0) {
            holder.label.setText(AppResources.StringIds.ratio_free);
        } else {
            holder.label.setText(ratio.toString());
        }
        // Called on every bind, so a recycled row takes on the state of its new position.
        updateItemState(position == selectedPosition, holder);
    }

    @Override
    @NonNull
    public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_ratio, parent, false);
        return new RatioViewHolder(v);
    }

    public class RatioViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public ConstraintLayout container;

        public RatioViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            // The selection is stored and all rows are rebound before the listener runs. The
            // listener is not null-checked, so the constructor must receive one.
            selectedPosition = getAdapterPosition();
            notifyDataSetChanged();
            listener.onRatioSelected(selectedPosition);
        }

        private void initViews(View view) {
            icon = view.findViewById(AppResources.ViewIds.img_ratio);
            label = view.findViewById(AppResources.ViewIds.tv_ratio);
            container = view.findViewById(AppResources.ViewIds.container);
        }

    }
}
