/*
 * Shows puzzle layouts in a RecyclerView. Each layout is drawn as a non-touchable SquarePuzzleView
 * over a background that is red when its item is selected and black otherwise. The adapter works
 * on the list passed in, and selectedPosition tracks the single selected index. It starts at the
 * first item flagged selected, or 0. A click clears the old item's flag and rebinds that row,
 * flags the clicked item, and repaints the clicked row at once. It then reports the layout and its
 * type value to the listener.
 */
package app.puzzle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.camera.core.collage.layout.ColumnLayout;
import app.camera.core.collage.layout.MixedLayout;
import app.camera.core.collage.layout.RowLayout;
import app.camera.core.collage.pattern.PatternLayout;
import app.camera.core.collage.template.TemplateLayout;

import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.util.List;

public class PuzzleLayoutAdapter
        extends RecyclerView.Adapter<PuzzleLayoutAdapter.PuzzleLayoutViewHolder> {
    private List<LayoutItem> layouts;
    private Context context;
    private OnItemLayoutClickListener listener;
    /**
     * Index of the selected item. It must match the one LayoutItem whose flag is true, and select
     * keeps the two in step.
     */
    private int selectedPosition;


    public PuzzleLayoutAdapter(Context context, List<LayoutItem> layouts) {
        this.context = context;
        this.layouts = layouts;
        this.selectedPosition = findSelectedPosition();
    }

    /**
     * Returns the first flagged index. With no flagged item, or an empty list, it returns 0, so
     * select must check this index against the list size before using it.
     */
    private int findSelectedPosition() {
        for (int i = 0; i < layouts.size(); i++) {
            if (layouts.get(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return layouts == null ? 0 : layouts.size();
    }

    public PuzzleLayout getLayout(int position) {
        // Gives null for any position at or past the end, for example position 5 in a list of 5.
        return position >= layouts.size() ? null : layouts.get(position).getLayout();
    }

    @Override
    public void onBindViewHolder(@NonNull PuzzleLayoutViewHolder holder, int position) {
        // onBind looks up its item by getAdapterPosition rather than the position argument.
        holder.onBind();
    }

    @NonNull
    @Override
    public PuzzleLayoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.item_puzzle_layout, parent, false);
        return new PuzzleLayoutViewHolder(view);
    }

    public void setOnItemLayoutClickListener(OnItemLayoutClickListener listener) {
        this.listener = listener;
    }

    public class PuzzleLayoutViewHolder extends RecyclerView.ViewHolder {
        public SquarePuzzleView puzzleView;
        public FrameLayout      background;


        private PuzzleLayoutViewHolder(View itemView) {
            super(itemView);

            initViews(itemView);

            puzzleView.setOnClickListener(this::onItemClick);
            // Grid lines are drawn and touch is turned off, so the view is only a preview. Clicks
            // reach onItemClick through the listener set above.
            puzzleView.setNeedDrawLine(true);
            puzzleView.setNeedDrawOuterLine(true);
            puzzleView.setTouchEnable(false);
        }

        private void onBind() {
            LayoutItem item = layouts.get(getAdapterPosition());
            if (item != null) {
                puzzleView.setPuzzleLayout(item.getLayout());
                if (item.isSelected()) {
                    background.setBackgroundColor(context.getResources()
                            .getColor(android.R.color.holo_red_light));
                } else {
                    background.setBackgroundColor(
                            context.getResources().getColor(android.R.color.black));
                }
            }

        }

        private void onItemClick(View view) {
            select();
        }

        public void select() {
            int adapterPosition = getAdapterPosition();
            // Clicking the row that is already selected does nothing, and the new index must lie
            // within the list.
            if (adapterPosition != selectedPosition && adapterPosition < layouts.size()) {
                // This guard matters when selectedPosition is the default 0 but the list has no
                // item at that index.
                if (selectedPosition < layouts.size()) {
                    layouts.get(selectedPosition).setSelected(false);
                    // The old row is redrawn black through a rebind. The new row is painted
                    // directly below, because its holder is the one at hand.
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = adapterPosition;
                layouts.get(selectedPosition).setSelected(true);
                background.setBackgroundColor(context.getResources()
                        .getColor(android.R.color.holo_red_light));
                PuzzleLayout layout = layouts.get(adapterPosition).getLayout();
                // A row with a null layout still becomes selected, but the listener is not told.
                if (layout == null) {
                    return;
                }
                if (listener != null) {
                    // Each layout family reports its own type value
                    int type = 0;
                    if (layout instanceof PatternLayout) {
                        type = ((PatternLayout) layout).getPatternType();
                    } else if (layout instanceof TemplateLayout) {
                        type = ((TemplateLayout) layout).getTemplateType();
                    } else if (layout instanceof RowLayout) {
                        type = ((RowLayout) layout).getRowType();
                    } else if (layout instanceof ColumnLayout) {
                        type = ((ColumnLayout) layout).getColumnType();
                    } else if (layout instanceof MixedLayout) {
                        type = ((MixedLayout) layout).getMixedType();
                    }
                    listener.onLayoutClick(layout, type);
                }
            }
        }

        private void initViews(View view) {
            puzzleView = view.findViewById(AppResources.id.puzzle_view);
            background = view.findViewById(AppResources.id.frame_background);
        }
    }

    public interface OnItemLayoutClickListener {
        void onLayoutClick(PuzzleLayout layout, int type);
    }
}
