/*
 * Lists selected image paths in order, loading each one with Glide. Taps on an item's delete icon
 * go to an optional listener as the adapter position. The adapter removes nothing on tap; the
 * listener is expected to call remove with that position. Each change method edits mImages and
 * then sends the matching insert, remove or full-change notification.
 */
package com.darsh.multipleimageselect.adapters;

import androidx.annotation.NonNull;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.darsh.multipleimageselect.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Paths in display order; with no header cell, the list index equals the adapter position.
     */
    private List<String> mImages = new ArrayList<>();
    private OnClickDelImageListener mOnClickDelImageListener;

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private ImageView mImgDel;

        private void initViews(View view) {
            mImg = view.findViewById(R.id.img);
            mImgDel = view.findViewById(R.id.imgDel);
        }

        private void onBind() {
            int position = getAdapterPosition();
            String image = mImages.get(position);
            // A null or empty path skips loading, so a recycled cell keeps its previous picture.
            if (!TextUtils.isEmpty(image)) {
                Glide.with(mContext).load(image).into(mImg);
            }
        }

        private SelectedImageViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);

            mImgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickDelImageListener != null) {
                        // The position is read at tap time, so it stays correct after earlier
                        // items have been removed.
                        mOnClickDelImageListener.onDel(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnClickDelImageListener {
        void onDel(int position);
    }

    public SelectedImageAdapter(Context context) {
        mContext = context;
    }

    public void setOnClickDelImageListener(OnClickDelImageListener onClickDelImageListener) {
        mOnClickDelImageListener = onClickDelImageListener;
    }

    public void addImage(String item) {
        mImages.add(item);
        // The new path is appended, so it is announced at the last position.
        notifyItemInserted(mImages.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_selected_image, parent, false);
        return new SelectedImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SelectedImageViewHolder) {
            ((SelectedImageViewHolder) holder).onBind();
        }
    }

    /**
     * Replaces the whole list and redraws every item.
     */
    public void setImages(List<String> images) {
        mImages.clear();
        mImages.addAll(images);
        notifyDataSetChanged();
    }

    public void addImages(List<String> paths) {
        // Example: with 2 paths present and 3 added, positions 2 to 4 are announced as inserted.
        int n = mImages.size();
        mImages.addAll(paths);
        notifyItemRangeInserted(n, paths.size());
    }

    public void remove(int adapterPosition) {
        // Positions at or past the end are ignored; with 3 items, position 3 does nothing.
        if (mImages.size() > adapterPosition) {
            mImages.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
        }
    }
}
