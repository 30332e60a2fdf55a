/*
 * Fills a grid with a camera tile at position 0, followed by one cell per image. Images whose path
 * is in the shared ImagesCache selection get a separate layout. That selected layout also shows
 * how many times the path occurs in the cache, counted again on each bind. Positions run one ahead
 * of mImages, so lookups subtract 1 and clicks report the list index rather than the adapter
 * position. The view type is read from the cache at layout time, so a cell only switches layout
 * when the caller signals a change, for example through notifyImage after editing the cache.
 */
package com.darsh.multipleimageselect.adapters;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only position 0 is CAMERA_TYPE. Images found in the selection cache use IMAGE_SELECT_TYPE,
     * and the rest use IMAGE_TYPE.
     */
    private static final int CAMERA_TYPE = 0;
    private static final int IMAGE_TYPE = 1;
    private static final int IMAGE_SELECT_TYPE = 2;

    private Context mContext;
    private List<Image> mImages;
    private OnImageClickListener mOnImageClickListener;

    // Number of times the image's path occurs in the selection cache
    private int getCount(Image image) {
        // Scans the whole cache on each bind. Example: if two cache entries share the image's
        // path, the label reads 2.
        int count = 0;
        for (Image item : ImagesCache.getInstance().getImages()) {
            // Matches on path only, so image.path must be non-null.
            if (image.path.equals(item.path)) {
                count++;
            }
        }
        return count;
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {
        private CameraViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onCameraClick();
                    }
                }
            });
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;

        private ImageViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) {
                        // Reports the mImages index, so the first image gives 0. If the holder has
                        // no adapter position, the listener receives -2.
                        mOnImageClickListener.onImageClick(getAdapterPosition() - 1);
                    }
                }
            });
        }
    }

    public class ImageSelectViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private TextView mTvCount;

        private ImageSelectViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            mTvCount = itemView.findViewById(R.id.tvCount);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onImageClick(getAdapterPosition() - 1);
                    }
                }
            });
        }
    }

    public interface OnImageClickListener {
        void onCameraClick();

        void onImageClick(int position);
    }

    public ImageAdapter(Context context) {
        mContext = context;
        mImages = new ArrayList<>();
    }

    public void setImages(List<Image> images) {
        mImages.clear();
        mImages.addAll(images);
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        mOnImageClickListener = onImageClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CAMERA_TYPE;
        } else {
            // Example: position 3 reads mImages index 2; if its path is in the cache, the cell
            // uses the selected layout.
            Image image = mImages.get(position - 1);
            if (ImagesCache.getInstance().contains(image.path)) {
                return IMAGE_SELECT_TYPE;
            }
            return IMAGE_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the camera tile.
        return mImages.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CAMERA_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false);
            return new CameraViewHolder(view);
        } else if (viewType == IMAGE_SELECT_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_2, parent, false);
            return new ImageSelectViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
            return new ImageViewHolder(view);
        }
    }

    /**
     * Finds the image by equals; an image not in the list is ignored. The list index plus 1 gives
     * the adapter position, so index 4 redraws item 5. The rebind asks getItemViewType again, so
     * the cell can switch between the selected and plain layouts.
     */
    public void notifyImage(Image image) {
        if (mImages.contains(image)) {
            int index = mImages.indexOf(image) + 1;
            notifyItemChanged(index);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            Glide.with(mContext).load(mImages.get(position - 1).path).into(((ImageViewHolder) holder).mImg);
        } else if (holder instanceof ImageSelectViewHolder) {
            // The selected layout also shows the cache count as text.
            Glide.with(mContext).load(mImages.get(position - 1).path).into(((ImageSelectViewHolder) holder).mImg);
            ((ImageSelectViewHolder) holder).mTvCount.setText(getCount(mImages.get(position - 1)) + "");
        }
    }
}
