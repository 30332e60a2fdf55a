/*
 * Lists filter previews, each drawn either from a bitmap the item holds or from a thumbnail that
 * Glide loads. A lock shows on remote filters that are not yet downloaded, and a label marks pro
 * filters. setFilters replaces the whole list, and updateBitmap replaces a single preview. A tap
 * passes the adapter, item, position and view to the listener, which can then call back into the
 * adapter.
 */
package app.camera.ui.filter;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.config.PhotoFileUtils;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private List<FilterItem> filters;
    private FilterListener listener;
    /**
     * When true, items with a remote name always show their loaded thumbnail. When false, they
     * show it only until the filter is downloaded, and after that they show their own bitmap.
     */
    private boolean useThumbnails = false;

    public FilterAdapter(FilterListener filterListener) {
        listener = filterListener;
        filters = new ArrayList<>();
    }

    public FilterAdapter(FilterListener filterListener, boolean useThumbnails) {
        listener = filterListener;
        filters = new ArrayList<>();
        this.useThumbnails = useThumbnails;
    }

    public FilterItem getItem(int adapterPosition) {
        // Returns null for positions at or past the end, e.g. position 3 of a three-item list.
        return adapterPosition < filters.size() ? filters.get(adapterPosition) : null;
    }

    @Override
    @NonNull
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_filter, parent, false);
        return new FilterViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        FilterItem filterItem = filters.get(position);
        holder.name.setText(filterItem.getName());
        holder.proLabel.setVisibility(filterItem.isPro() ? View.VISIBLE : View.GONE);
        // Items with an empty remote name always use their own bitmap. For the others, thumbnail
        // mode always loads getThumbnail, while preview mode loads it only before download; e.g. a
        // downloaded remote filter shows its bitmap here.
        if (useThumbnails) {
            if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
                holder.thumbnail.setImageBitmap(filterItem.getBitmap());
            } else {
                Glide
                        .with(context)
                        .load(filterItem.getThumbnail())
                        .into(holder.thumbnail);
            }
        } else {
            if (!TextUtils.isEmpty(filterItem.getNameBitmap()) && !PhotoFileUtils.isFilterDownloaded(context, filterItem)) {
                Glide
                        .with(context)
                        .load(filterItem.getThumbnail())
                        .into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageBitmap(filterItem.getBitmap());
            }
        }

        // The lock shows only for an item that has a remote name and is not yet downloaded; local
        // items never show it.
        if (TextUtils.isEmpty(filterItem.getNameBitmap())
                || PhotoFileUtils.isFilterDownloaded(holder.itemView.getContext(), filterItem)) {
            holder.lockIcon.setVisibility(View.GONE);
        } else {
            holder.lockIcon.setVisibility(View.VISIBLE);
        }
    }

    public void updateBitmap(int position, Bitmap bitmap) {
        // Only this row is rebound, and the position must lie inside the current list.
        filters.get(position).setBitmap(bitmap);
        notifyItemChanged(position);
    }

    /**
     * Recycles the bitmaps of old items that the new list no longer holds, so each of those needs
     * a non-null bitmap and none of them may be reused afterwards. The caller's list is copied, so
     * it is never emptied here and later changes to it show up only after another call.
     */
    public void setFilters(List<FilterItem> filterItems) {
        // This runs before the swap because it walks the old items. contains uses equals, so for
        // an old list [A, B, C] and a new list [B, D], only A and C are recycled.
        for (FilterItem item : filters) {
            if (!filterItems.contains(item)) item.getBitmap().recycle();
        }
        filters.clear();
        filters = new ArrayList<>(filterItems);
        notifyDataSetChanged();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView lockIcon;
        public TextView name;
        public TextView proLabel;

        public FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(AppResources.ViewIds.img_filter_thumbnail);
            name = itemView.findViewById(AppResources.ViewIds.tv_filter_name);
            lockIcon = itemView.findViewById(AppResources.ViewIds.img_lock);
            proLabel = itemView.findViewById(AppResources.ViewIds.tv_pro);
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            // The listener is set once by the constructor and is not null-checked here, so it must
            // be non-null. The adapter itself is passed so the handler can, for example, call
            // updateBitmap.
            listener.onFilterClick(FilterAdapter.this, filters.get(getAdapterPosition()), getAdapterPosition(), view);
        }
    }
}
