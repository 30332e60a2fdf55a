/*
 * Fills a grid of sticker cells from a list of stickers and routes taps to a StickerClickListener.
 * Each bind reads one sticker: cloud stickers load their thumbnail from a URL and show download
 * state, bundled ones resolve their thumbnail path through the repository. Taps on selectable
 * stickers report only the position, while taps that start a download also pass the holder and
 * this adapter, so the listener can update that cell and rebind. The list is replaced as a whole
 * by updateStickers, which redraws every cell.
 */
package com.elrelin.neonphotoeffect.ui.neon;

import androidx.annotation.NonNull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.image.ImageViewKt;

import com.bumptech.glide.Glide;
import app.neon.core.data.StickerRepository;

import com.elrelin.neonphotoeffect.R;
import com.elrelin.neonphotoeffect.model.ItemSticker;

import java.util.ArrayList;
import java.util.List;

public class StickerNeonAdapter extends RecyclerView.Adapter<StickerNeonAdapter.StickerViewHolder> {
    /**
     * Held by reference from updateStickers, so the positions passed to the listener index into
     * the caller's list.
     */
    private List<ItemSticker> stickers;
    private final StickerClickListener onClickItemSticker;
    private final StickerRepository repository;

    public StickerNeonAdapter(StickerRepository repository, StickerClickListener listener) {
        this.onClickItemSticker = listener;
        this.repository = repository;
        stickers = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        // Every visible view and the click listener are reset on each bind, since holders are
        // recycled between cloud and bundled stickers.
        ItemSticker sticker = stickers.get(position);
        // Cloud stickers have three states. Downloaded ones are selectable, and tapping a
        // not-downloaded one requests a download. While downloading, a progress bar shows and the
        // click listener is cleared, so a recycled row keeps none from the sticker it showed before.
        if (sticker.isCloud()) {
            // Cloud thumbnails are loaded directly from the sticker's thumbnail value via Glide
            // tied to the cell's context.
            ImageViewKt.loadUrl(holder.imgSticker, stickers.get(position).getThumbnail(),
                    Glide.with(holder.itemView.getContext()));
            if (sticker.isDownloaded()) {
                holder.imgDownload.setVisibility(View.GONE);
                // The lambda captures the position at bind time; that index is what the listener
                // receives.
                holder.itemView.setOnClickListener(view -> onDownloadedStickerClick(position, view));
            } else {
                holder.imgDownload.setVisibility(View.VISIBLE);
                if (!sticker.isDownloading()) {
                    // The holder is passed along so the listener can reach this cell's badge and
                    // progress bar while the download runs.
                    holder.itemView.setOnClickListener(view -> onStickerDownloadClick(position, holder, view));
                } else {
                    holder.itemView.setOnClickListener(null);
                }
            }
            // The progress bar follows isDownloading alone, so it stays hidden for downloaded
            // stickers unless the flag is still set.
            if (sticker.isDownloading()) {
                holder.progressBarDownload.setVisibility(View.VISIBLE);
            } else {
                holder.progressBarDownload.setVisibility(View.GONE);
            }
        } else {
            // Bundled stickers: the thumbnail is resolved through the repository
            holder.imgDownload.setVisibility(View.GONE);
            // Here the thumbnail value is a key that the repository turns into a loadable location
            // before Glide loads it.
            ImageViewKt.loadUrl(holder.imgSticker, repository.getLocalThumbnail(stickers.get(position).getThumbnail()),
                    Glide.with(holder.itemView.getContext()));
            holder.itemView.setOnClickListener(view -> onLocalStickerClick(position, view));
        }
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    public void updateStickers(List<ItemSticker> newStickers) {
        // Replacing the list and calling notifyDataSetChanged rebinds every cell, which also
        // refreshes the positions captured by the click lambdas.
        this.stickers = newStickers;
        notifyDataSetChanged();
    }

    private void onDownloadedStickerClick(int position, View view) {
        onClickItemSticker.onStickerSelected(position);
    }

    private void onStickerDownloadClick(int position, StickerViewHolder holder, View view) {
        // Passing this adapter lets the listener notify it once the sticker's download state
        // changes.
        onClickItemSticker.onStickerDownload(position, holder, this);
    }

    private void onLocalStickerClick(int position, View view) {
        onClickItemSticker.onStickerSelected(position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imgStickerItem)
        public ImageView imgSticker;

        @BindView(R.id.imgDownload)
        public ImageView imgDownload;

        @BindView(R.id.progressBarDownload)
        public ProgressBar progressBarDownload;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * onStickerSelected fires for downloaded cloud and bundled stickers alike; onStickerDownload
     * fires only for a cloud sticker that is neither downloaded nor downloading.
     */
    public interface StickerClickListener {
        void onStickerSelected(int position);

        void onStickerDownload(int position, StickerViewHolder holder, StickerNeonAdapter adapter);
    }
}
