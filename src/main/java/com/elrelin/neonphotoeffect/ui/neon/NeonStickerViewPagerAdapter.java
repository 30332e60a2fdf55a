/*
 * Shows one page per sticker category, each page holding a five-column vertical grid of that
 * category's stickers. Every page creates its own inner StickerNeonAdapter sharing the outer
 * adapter's repository and click listener, so taps in any grid reach the same listener. Binding a
 * page hands the category's sticker list to that page's inner adapter, which rebinds its whole
 * grid. The category list is swapped in by setStickerCategories, and pages reflect it only when
 * the adapter is next notified.
 */
package com.elrelin.neonphotoeffect.ui.neon;

import androidx.annotation.NonNull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.neon.core.data.StickerRepository;

import com.elrelin.neonphotoeffect.R;
import com.elrelin.neonphotoeffect.model.CategorySticker;

import java.util.ArrayList;
import java.util.List;

public class NeonStickerViewPagerAdapter extends RecyclerView.Adapter<NeonStickerViewPagerAdapter.NeonStickerViewHolder> {
    /**
     * Starts as an empty list, so getItemCount returns zero and no pages exist until categories
     * are set.
     */
    private List<CategorySticker> stickerCategories;
    private final StickerNeonAdapter.StickerClickListener onClickItemSticker;
    private final StickerRepository repository;

    public NeonStickerViewPagerAdapter(StickerNeonAdapter.StickerClickListener onClickItemSticker,
                                       StickerRepository repository) {
        stickerCategories = new ArrayList<>();
        this.onClickItemSticker = onClickItemSticker;
        this.repository = repository;
    }

    @Override
    public void onBindViewHolder(@NonNull NeonStickerViewHolder holder, int position) {
        // A recycled page keeps its inner adapter; only the sticker list inside it is replaced
        // here.
        holder.bindCategory(position);
    }

    @NonNull
    @Override
    public NeonStickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_viewpager_neon,
                parent, false);
        return new NeonStickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stickerCategories.size();
    }

    /**
     * Stores the caller's list itself rather than a copy and does not notify, so the pager changes
     * only after the caller notifies this adapter.
     */
    public void setStickerCategories(List<CategorySticker> stickerCategories) {
        this.stickerCategories = stickerCategories;
    }

    public class NeonStickerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.recyclerViewItemSticker)
        public RecyclerView mRcSticker;

        public StickerNeonAdapter stickerAdapter;

        public NeonStickerViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Created once per holder, so the grid and its adapter are reused across the
            // categories the holder shows.
            stickerAdapter = new StickerNeonAdapter(repository, onClickItemSticker);
            mRcSticker.setAdapter(stickerAdapter);
            // Five columns per row, scrolling vertically, not reversed.
            mRcSticker.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5, GridLayoutManager.VERTICAL,
                    false));
        }

        private void bindCategory(int position) {
            if (stickerAdapter != null) {
                // Indexes the current category list, so position must be below its size; the inner
                // adapter calls notifyDataSetChanged, redrawing the whole grid.
                stickerAdapter.updateStickers(stickerCategories.get(position).getListSticker());
            }
        }

    }
}
