/*
 * Shows an add button followed by overlay thumbnails, each with a lock while its overlay is not
 * yet downloaded. The adapter reads the caller's list directly, so later changes to that list
 * appear after a notify call. A tap on a thumbnail reports the overlay at that position, and a tap
 * on the add row calls onAddClick; both happen only while a listener is set.
 */
package app.camera.ui.overlay;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.config.PhotoFileUtils;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.frame.models.Overlay;

import java.util.List;

public class OverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for the add button row, which always sits at position 0.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_OVERLAY = 1;
    private Context context;
    private List<Overlay> overlays;
    private OverlayListener listener;

    public OverlayAdapter(Context context, List<Overlay> overlays) {
        this.context = context;
        // The list is kept by reference rather than copied, and a null list shows no rows.
        this.overlays = overlays;
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The add row is not counted on top: the count equals the list size, and position 0 is
        // taken by the add row.
        return overlays == null ? 0 : overlays.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only overlay rows are bound, since the add row has a fixed layout. The adapter position
        // is used directly as the list index, and a null entry leaves the row as it was.
        if (holder instanceof OverlayViewHolder) {
            if (position < overlays.size()) {
                Overlay myOverlay = overlays.get(position);
                if (myOverlay != null) {
                    Glide.with(context)
                            .load(myOverlay.getThumb())
                            .into(((OverlayViewHolder) holder).thumbnail);
                    if (PhotoFileUtils.isOverlayDownloaded(context, myOverlay)) {
                        ((OverlayViewHolder) holder).lockIcon.setVisibility(View.GONE);
                    } else {
                        ((OverlayViewHolder) holder).lockIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_OVERLAY gets the add layout.
        if (viewType == TYPE_OVERLAY) {
            View v = LayoutInflater.from(context).inflate(AppResources.LayoutIds.item_overlay, parent, false);
            return new OverlayViewHolder(v);
        }
        View v = LayoutInflater.from(context).inflate(AppResources.LayoutIds.item_overlay_add, parent, false);
        return new AddViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // The first item is the add button
        if (position == 0) {
            return TYPE_ADD;
        }
        return TYPE_OVERLAY;
    }

    public class OverlayViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ImageView lockIcon;

        private OverlayViewHolder(View itemView) {
            super(itemView);

            initViews(itemView);

            // Only the thumbnail reacts to taps, not the whole row.
            thumbnail.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            onOverlaySelected();
        }

        private void initViews(View view) {
            thumbnail = view.findViewById(AppResources.ViewIds.img_overlay);
            lockIcon = view.findViewById(AppResources.ViewIds.img_lock);
        }

        public void onOverlaySelected() {
            if (listener != null) {
                // Uses the same position-to-index mapping as binding does.
                listener.onOverlaySelected(overlays.get(getAdapterPosition()));
            }
        }
    }

    public interface OverlayListener {
        void onOverlaySelected(Overlay overlay);

        void onAddClick();
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(View itemView) {
            super(itemView);

            // The click target is the view with the container id inside the add layout.
            itemView.findViewById(AppResources.ViewIds.container).setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            onAddClicked();
        }

        public void onAddClicked() {
            if (listener != null) {
                listener.onAddClick();
            }
        }
    }
}
