/*
 * Binds one view per palette string and parses it to a colour int at bind time. A tap does not
 * move the mark itself: it reports colour and position to the listener, and the mark moves only
 * when setSelectedPosition is called.
 */
package com.elrelin.neonphotoeffect.ui.color;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ColorPalette;

import com.elrelin.neonphotoeffect.R;

import java.util.List;

/** A row of colour swatches (ColorPalette, white first); the selected one is marked. */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private final List<String> colors = ColorPalette.getColors();
    private final OnColorNeonListener listener;
    /**
     * Index into colors of the marked swatch; a value outside 0..size-1 marks none.
     */
    private int selectedPosition;

    public ColorAdapter(OnColorNeonListener listener, int selectedPosition) {
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, since both the old and the new marked rows must change.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_neon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // a string it cannot read.
        int color = Color.parseColor(colors.get(position));
        holder.swatch.setBackgroundColor(color);
        holder.selected.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Both values are captured from this bind, so the callback reports the colour actually
        // drawn in this row.
        holder.itemView.setOnClickListener(v -> listener.onColorSelected(color, position));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Looks up the swatch and its marker once per inflated row, so binding does not search the
     * view tree again.
     */
    static class ColorViewHolder extends RecyclerView.ViewHolder {
        final View swatch;
        final View selected;

        ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.viewColorNeon);
            selected = itemView.findViewById(R.id.imgColorSelectedNeon);
        }
    }

    /** The colour panel's events: a swatch tapped, or the panel's back button. */
    public interface OnColorNeonListener {
        void onColorSelected(int color, int position);

        void onBackClicked();
    }
}
