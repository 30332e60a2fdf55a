/*
 * Grid of image thumbnails backed by a list of images. Each bind records the image on its holder
 * and starts a thread that loads the file through Glide synchronously and shrinks it to a third of
 * each side. The result is posted to the UI thread and shown only if the holder is still bound to
 * that same image. A click reports the adapter position to an optional listener.
 */
package app.gallery;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;

import com.bumptech.glide.Glide;

import com.darsh.multipleimageselect.models.Image;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {
    private List<Image> images;
    private Context context;
    private OnImageClickListener imageClickListener;

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        // The item of the latest bind; a load that finishes after a rebind leaves the view alone.
        private Image boundImage;

        private void onItemClicked(View v) {
            if (imageClickListener != null) {
                // The position is read when the click happens, so it reflects any moves since the
                // holder was bound.
                imageClickListener.onImageClick(getAdapterPosition());
            }
        }

        private void setThumbnail(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        private void loadThumbnail(final Image image) {
            try {
                Bitmap b = Glide.with(context)
                        .asBitmap()
                        .load(image.path)
                        .submit()
                        .get();
                // Integer division by 3 on each side: a 1000x750 image becomes 333x250.
                b = Bitmap.createScaledBitmap(b, b.getWidth() / 3, b.getHeight() / 3, false);
                final Bitmap bitmap = b;
                // The bitmap can be posted only through an Activity context; with any other
                // context it is never shown.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        if (boundImage == image) {
                            setThumbnail(bitmap);
                        }
                    });
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        private void onBind() {
            final Image image = images.get(getAdapterPosition());
            // Set before the thread starts, so the check in loadThumbnail compares against the
            // latest bind.
            boundImage = image;
            if (image != null) {
                // A null item starts no load, and the view keeps whatever bitmap it showed last.
                new Thread(() -> loadThumbnail(image)).start();
            }
        }

        private ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(AppResources.id.image_view);
            itemView.setOnClickListener(v -> {
                onItemClicked(v);
            });
        }

    }


    public ImageGridAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.onBind();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(AppResources.layout.item_image_grid, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return images == null ? 0 : images.size();
    }

}
