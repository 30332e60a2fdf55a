/*
 * Shows a selectable list of brushes built from two resource arrays, where the name and the icon
 * at each position belong together. The adapter keeps the selected index itself. Tapping a row
 * reports its position to the listener, moves the selection there and rebinds every row so that
 * only the chosen one is tinted.
 */
package app.camera.ui;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {

    private OnBrushClickListener listener;
    public String[] brushNames;
    public TypedArray brushIcons;
    public Context context;
    /**
     * Starts at 0, so the first brush is highlighted until a row is tapped; setSelectedIndex only
     * stores the value and does not rebind rows by itself.
     */
    public int selectedIndex;
    public BrushAdapter(Context context) {
        this.context = context;
        // The row count follows the names array, and each icon is looked up at the same position
        // in the icons array.
        brushNames = this.context.getResources().getStringArray(AppResources.ArrayIds.brush_names);
        brushIcons = this.context.getResources().obtainTypedArray(AppResources.ArrayIds.brush_icons);
    }

    public void setOnBrushClickListener(OnBrushClickListener onBrushClickListener) {
        listener = onBrushClickListener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return brushNames.length;
    }

    @Override
    public void onBindViewHolder(@NonNull BrushViewHolder holder, int position) {
        holder.title.setText(brushNames[position]);
        int tintColor = ContextCompat.getColor(context, AppResources.ColorIds.selected_item);
        // If decoding the icon runs out of memory, the stack trace is printed and the row keeps
        // whatever image its recycled view already showed, so the list does not crash.
        try {
            holder.icon.setImageDrawable(ContextCompat
                    .getDrawable(context, brushIcons.getResourceId(position, AppResources.DrawableIds.ic_brush_default)));
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        // The selected row keeps the selected_item color. Every other row is tinted white on both
        // label and icon, e.g. index 2 while index 0 is selected.
        if (selectedIndex != position) {
            tintColor = Color.WHITE;
        }
        holder.title.setTextColor(tintColor);
        holder.icon.setColorFilter(tintColor);
    }

    @Override
    @NonNull
    public BrushViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_brush, parent, false);
        return new BrushViewHolder(v);
    }

    public class BrushViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public BrushViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            if (listener != null) {
                // The listener runs before selectedIndex changes, so calling getSelectedIndex
                // inside the callback still returns the previous choice.
                listener.onBrushClick(getAdapterPosition());
            }
            selectedIndex = getAdapterPosition();
            // A full rebind is needed because both the old row and the new row change tint.
            notifyDataSetChanged();
        }

        private void initViews(View view) {
            title = view.findViewById(AppResources.ViewIds.tv_brush_name);
            icon = view.findViewById(AppResources.ViewIds.img_brush);
        }
    }

    public interface OnBrushClickListener {
        void onBrushClick(int index);
    }
}
