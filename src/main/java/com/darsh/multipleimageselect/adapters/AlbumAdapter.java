/*
 * Fills a grid whose first cell is a camera tile, followed by one cell per album. Each album cell
 * loads its cover with Glide and shows the album's name. Adapter positions run one ahead of
 * mAlbums, so every lookup subtracts 1 and getItemCount adds 1. Clicks go to an optional
 * OnAlbumClickListener: the camera tile reports onCameraClick, and an album cell reports the
 * album's name through onAlbumClick. setAlbums replaces the whole list and redraws every item.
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
import com.darsh.multipleimageselect.models.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only adapter position 0 gets CAMERA_TYPE; every other position is ALBUM_TYPE.
     */
    private static final int CAMERA_TYPE = 0;
    private static final int ALBUM_TYPE = 1;
    private Context mContext;
    /**
     * The adapter owns this list; setAlbums copies entries into it rather than keeping the
     * caller's list.
     */
    private List<Album> mAlbums;
    private OnAlbumClickListener mOnAlbumClickListener;

    public class CameraViewHolder extends RecyclerView.ViewHolder {
        private CameraViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAlbumClickListener != null) {
                        mOnAlbumClickListener.onCameraClick();
                    }
                }
            });
        }
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private TextView mTv;

        private void onBind() {
            // Position 0 is the camera item, so albums start at 1
            Album album = mAlbums.get(getAdapterPosition() - 1);
            // A null album leaves the recycled cell showing its previous cover and name.
            if (album != null) {
                Glide.with(mContext).load(album.cover).into(mImg);
                mTv.setText(album.name);
            }
        }

        private AlbumViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.image_view_album_image);
            mTv = itemView.findViewById(R.id.text_view_album_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracting 1 skips past the camera tile. If the holder has no position,
                    // getAdapterPosition gives -1, this becomes -2, and the click is dropped.
                    int position = getAdapterPosition() - 1;
                    if (mOnAlbumClickListener != null && position >= 0) {
                        mOnAlbumClickListener.onAlbumClick(mAlbums.get(position).name);
                    }
                }
            });
        }
    }

    public interface OnAlbumClickListener {
        void onCameraClick();

        void onAlbumClick(String name);
    }

    public AlbumAdapter(Context context) {
        mContext = context;
        mAlbums = new ArrayList<>();
    }

    /**
     * albums must not be null. The old entries are cleared first, then every item is redrawn.
     */
    public void setAlbums(List<Album> albums) {
        mAlbums.clear();
        mAlbums.addAll(albums);
        notifyDataSetChanged();
    }

    public void setOnAlbumClickListener(OnAlbumClickListener onAlbumClickListener) {
        mOnAlbumClickListener = onAlbumClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CAMERA_TYPE;
        } else {
            return ALBUM_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 albums give 4 items, with positions 1 to 3 showing albums 0 to 2.
        return mAlbums.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CAMERA_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false);
            return new CameraViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item_album_select, parent, false);
            return new AlbumViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Camera tiles have nothing to bind.
        if (holder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) holder).onBind();
        }
    }
}
