/*
 * Shows frames as thumbnails and marks each frame that PhotoFileUtils does not report as
 * downloaded with a badge and a tinted overlay. A tap records the row in selectedPosition and
 * hands the frame to the listener. refresh later redraws only that row, so onBind checks
 * isFrameDownloaded for it again.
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

import com.bumptech.glide.Glide;

import com.solvenor.catcamera.frame.models.Frame;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    private Context context;
    /**
     * Keeps the caller's list reference, not a copy. A null list counts as empty in getItemCount.
     */
    private List<Frame> frames;
    private FrameClickListener listener;
    /**
     * Starts at 0 and moves only on a tap that reaches a listener, so a refresh before any such
     * tap redraws row 0.
     */
    private int selectedPosition = 0;

    public FrameAdapter(Context context, List<Frame> frames) {
        this.context = context;
        this.frames = frames;
    }

    @Override
    @NonNull
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(this.context).inflate(AppResources.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        if (this.frames == null) {
            return 0;
        }
        return this.frames.size();
    }

    /**
     * Redraws only the last tapped row; every other row keeps its current badge and overlay.
     */
    public void refresh() {
        notifyItemChanged(this.selectedPosition);
    }

    public void setListener(FrameClickListener frameClickListener) {
        this.listener = frameClickListener;
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView frameOverlay;
        public ImageView selectedBadge;
        public ImageView thumbnail;

        private FrameViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            this.thumbnail.setOnClickListener(v -> onThumbnailClick(v));
        }

        private void onThumbnailClick(View view) {
            notifyFrameClick();
        }

        private void initViews(View view) {
            this.thumbnail = view.findViewById(AppResources.id.frame_thumbnail);
            this.selectedBadge = view.findViewById(AppResources.id.badge_icon);
            this.frameOverlay = view.findViewById(AppResources.id.frame_overlay);
        }

        private void onBind() {
            Frame frame = FrameAdapter.this.frames.get(getAdapterPosition());
            if (frame != null) {
                String thumbnailUrl = FrameAdapter.this.frames.get(getAdapterPosition()).getThumbnail();
                Glide.with(FrameAdapter.this.context)
                        .load(thumbnailUrl)
                        .into(this.thumbnail);
                // Both branches set the badge and the overlay, so a recycled holder never keeps
                // the previous row's state.
                if (PhotoFileUtils.isFrameDownloaded(FrameAdapter.this.context, frame)) {
                    this.selectedBadge.setVisibility(View.GONE);
                    this.frameOverlay.setBackgroundColor(Color.TRANSPARENT);
                    return;
                }
                this.selectedBadge.setVisibility(View.VISIBLE);
                this.frameOverlay.setBackgroundColor(FrameAdapter.this.context.getResources().getColor(AppResources.color.locked_overlay));
            }
        }

        public void notifyFrameClick() {
            if (FrameAdapter.this.listener != null) {
                // The position is stored before the callback, so a refresh issued from inside
                // onFrameClick already targets this row.
                FrameAdapter.this.selectedPosition = getAdapterPosition();
                FrameAdapter.this.listener.onFrameClick(FrameAdapter.this.frames.get(getAdapterPosition()));
            }
        }
    }

    public interface FrameClickListener {
        void onFrameClick(Frame frame);
    }
}
