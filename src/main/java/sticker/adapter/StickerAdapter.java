/*
 * Shows sticker thumbnails in a RecyclerView, using a list the adapter owns that setStickers
 * refills. Glide loads each thumbnail. Asset stickers load through an android_asset file URI and
 * never show the badge. Other stickers load from their thumb value and show the badge until
 * PhotoFileUtils reports them downloaded. A click passes the adapter position to the listener. The
 * caller can map that position back with getStickerOrNull and redraw the row with refreshItem, for
 * example after a download.
 */
package sticker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.config.PhotoFileUtils;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private List<StickerIcon> stickers;
    private OnStickerClickListener listener;
    private Context context;

    public StickerAdapter(Context context) {
        this.context = context;
        this.stickers = new ArrayList<>();
    }

    /**
     * Only the upper bound is checked here. A position of -1 goes straight to the list, while
     * getStickerOrNull returns null for it.
     */
    public StickerIcon getSticker(int pos) {
        return pos < stickers.size() ? stickers.get(pos) : null;
    }

    public StickerIcon getStickerOrNull(int pos) {
        return pos >= 0 && pos < stickers.size() ? stickers.get(pos) : null;
    }

    /**
     * This is the adapter's own list, not a copy. Changes made through it appear only after a
     * notify call.
     */
    public List<StickerIcon> getStickers() {
        return stickers;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        StickerIcon item = stickers.get(position);
        // For a null entry the holder is left unbound, so a recycled view keeps the image it
        // showed before.
        if (item == null)
            return;
        if (item.isFromAssets()) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + stickers.get(position).getThumb())).into(holder.icon);
            holder.badge.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(stickers.get(position).getThumb()).into(holder.icon);
            // The badge stays visible until the sticker is available locally
            if (PhotoFileUtils.isStickerDownloaded(context, item)) {
                holder.badge.setVisibility(View.GONE);
            } else {
                holder.badge.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    public void refreshItem(int position) {
        // Positions outside the list are ignored instead of passed to notifyItemChanged.
        if (position >= 0 && position < stickers.size()) {
            notifyItemChanged(position);
        }
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    public void setStickers(List<StickerIcon> stickers) {
        // The contents are copied into the adapter's own list, so later changes to the argument
        // list do not affect what is shown.
        this.stickers.clear();
        this.stickers.addAll(stickers);
        notifyDataSetChanged();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView badge;


        private StickerViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            itemView.setOnClickListener(this::onItemClick);
        }


        private void onItemClick(View view) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed. That is why getStickerOrNull exists.
                listener.onStickerClick(getAdapterPosition());
            }
        }

        private void initViews(View view) {
            icon = view.findViewById(AppResources.id.image_thumb);
            badge = view.findViewById(AppResources.id.image_badge);
        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(int position);
    }
}
