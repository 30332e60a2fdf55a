/*
 * Binds a horizontal list of overlay thumbnails. Each row loads its thumbnail with Glide and,
 * depending on whether PhotoFileUtils reports the overlay as downloaded, hides the lock or shows
 * it with a tint. A tap on a thumbnail passes the holder's adapter position to the registered
 * listener, which can turn it back into an Overlay through getOverlay. The adapter owns one list,
 * created in the constructor and afterwards changed only in place.
 */
package app.frame.picker;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.config.PhotoFileUtils;

import com.solvenor.catcamera.frame.models.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists overlay thumbnails. Overlays that are not downloaded are tinted and show a lock marker.
 */
public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {

    /**
     * getOverlays hands out this same instance, so callers search and see the live rows.
     */
    private List<Overlay> overlays;
    private Context context;
    private OnOverlayClickListener clickListener;

    /**
     * A negative position (unknown, -1) or any at or past the end gives null, and callers check
     * for it.
     */
    public Overlay getOverlay(int position) {
        return position >= 0 && position < overlays.size() ? overlays.get(position) : null;
    }

    public interface OnOverlayClickListener {
        /**
         * The position can be -1 when the holder is no longer bound, so receivers should resolve
         * it through getOverlay.
         */
        void onOverlaySelected(int position);
    }

    public OverlayAdapter(Context context) {
        this.context = context;
        this.overlays = new ArrayList<>();
    }

    public List<Overlay> getOverlays() {
        return this.overlays;
    }

    @Override
    public int getItemCount() {
        // The constructor always sets the list, so the null branch only guards against null.
        return overlays == null ? 0 : overlays.size();
    }


    @Override
    public void onBindViewHolder(@NonNull OverlayViewHolder holder, int position) {
        // The holder looks up its item from getAdapterPosition rather than from the position
        // passed here.
        holder.onBind();
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.item_overlay, parent, false);
        return new OverlayViewHolder(view);
    }

    public void setOnOverlayClickListener(OnOverlayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies the elements into the adapter's own list. Passing getOverlays() itself leaves the
     * list empty, because clear runs before addAll.
     */
    public void replaceOverlays(List<Overlay> overlays) {
        this.overlays.clear();
        this.overlays.addAll(overlays);
        notifyDataSetChanged();
    }

    public class OverlayViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage, lockImage;

        private OverlayViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);

            // Only the thumbnail reacts to taps; the lock image and the rest of the row do not.
            thumbImage.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            notifyItemClicked();
        }

        private void initViews(View itemView) {
            thumbImage = itemView.findViewById(AppResources.id.img_overlay);
            lockImage = itemView.findViewById(AppResources.id.img_lock);
        }

        private void onBind() {
            Overlay overlay = overlays.get(getAdapterPosition());
            if (overlay != null) {
                // Glide loads the thumbnail asynchronously, so the image may appear after binding
                // returns.
                com.bumptech.glide.Glide.with(context).load(overlay.getThumb()).into(thumbImage);
                // Both branches set both views because holders are recycled. A transparent filter
                // removes the visible tint.
                if (PhotoFileUtils.isOverlayDownloaded(context, overlay)) {
                    lockImage.setVisibility(View.GONE);
                    thumbImage.setColorFilter(Color.TRANSPARENT);
                } else {
                    lockImage.setVisibility(View.VISIBLE);
                    thumbImage.setColorFilter(context.getResources().getColor(AppResources.color.overlay_tint));
                }
            }
        }

        public void notifyItemClicked() {
            if (clickListener != null) {
                // No listener means taps are dropped.
                clickListener.onOverlaySelected(getAdapterPosition());
            }
        }
    }
}
