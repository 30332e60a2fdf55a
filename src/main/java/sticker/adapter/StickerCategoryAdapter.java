/*
 * Lists sticker categories in a RecyclerView, each shown with its drawable and name. A click
 * passes the adapter position to the listener, and the caller can map it back with getCategory.
 * Unlike StickerAdapter, setCategories stores the given list by reference, so later changes to
 * that list show up at the next bind or notify.
 */
package sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;

import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;

import java.util.ArrayList;
import java.util.List;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {

    private List<StickerCategory> categories;
    private Context context;
    private OnCategoryClickListener listener;

    public StickerCategoryAdapter(Context context) {
        // Only the application context is kept, so the adapter holds no reference to the activity
        // that created it.
        this.context = context.getApplicationContext();
        this.categories = new ArrayList<>();
    }

    public StickerCategory getCategory(int position) {
        // Returns null for positions at or past the end. For example, with 3 categories, position
        // 3 gives null.
        return categories.size() > position ? categories.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        StickerCategory category = categories.get(position);
        holder.thumbnail.setImageDrawable(category.getDrawable());
        holder.nameView.setText(category.getName());
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.item_sticker_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setCategories(List<StickerCategory> stickerCategories) {
        // The caller's list object is stored as is and replaces the empty list made in the
        // constructor.
        this.categories = stickerCategories;
        notifyDataSetChanged();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameView;


        private CategoryViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            itemView.setOnClickListener(this::onItemClick);
        }


        private void onItemClick(View view) {
            if (listener != null) {
                // Only the position is sent. The listener looks up the category itself through
                // getCategory.
                listener.onCategoryClick(getAdapterPosition());
            }
        }

        private void initViews(View view) {
            thumbnail = view.findViewById(AppResources.id.image_thumb);
            nameView = view.findViewById(AppResources.id.text_name);
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }
}
