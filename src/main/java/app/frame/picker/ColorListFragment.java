/*
 * Shows the ColorPalette colours as a horizontal RecyclerView of swatches and passes taps on to
 * the host Context. onAttach captures the host as the listener. onCreateView inflates and binds
 * the layout, wires the colour-wheel button, copies the palette into colors and then into the
 * adapter, and attaches the adapter last. A tap on a swatch turns its adapter position back into
 * the adapter's own string and hands that string to the listener.
 */
package app.frame.picker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.config.ColorPalette;
import app.neon.editor.BaseEditorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of palette colors. Picks and the colour-wheel button go to the host Context
 * through ColorListListener.
 */
public class ColorListFragment extends BaseEditorFragment {
    public RecyclerView colorGrid;
    /**
     * This is the fragment's copy of the palette, which onCreateView refills. The adapter keeps a
     * separate list, so later edits here do not reach the rows on screen.
     */
    public List<String> colors = new ArrayList();
    public ProgressBar progress;
    private ColorListAdapter colorAdapter;
    /**
     * Stays null until onAttach finds a host that implements ColorListListener, and every caller
     * checks for null before using it.
     */
    private ColorListListener listener;

    /**
     * The host implements this. onColorSelected receives the tapped swatch's palette string
     * exactly as it appears in the list.
     */
    public interface ColorListListener {
        void onColorWheelRequested();

        void onColorSelected(String color);
    }

    public static ColorListFragment newInstance() {
        return new ColorListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the Context does not implement ColorListListener, picks and colour-wheel requests are
        // silently dropped.
        if (context instanceof ColorListListener) {
            this.listener = (ColorListListener) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_color, container, false);
        bindViews(view);
        // The button only forwards to openColorWheel, so a click and a direct call take the same
        // path.
        view.findViewById(AppResources.id.action_button).setOnClickListener(v -> onColorWheelClick(v));
        this.colorAdapter = new ColorListAdapter(getContext());
        // The palette is refilled on every view creation, and the adapter copies it. The adapter
        // is filled before it is attached because setColors does not notify.
        this.colors.clear();
        this.colors.addAll(ColorPalette.getColors());
        this.colorAdapter.setColors(this.colors);
        this.colorGrid.setAdapter(this.colorAdapter);
        this.colorGrid.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing reads the arguments here. They are cleared the same way as in the other picker
        // fragments.
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    private void bindViews(View view) {
        this.colorGrid = view.findViewById(AppResources.id.color_list);
        this.progress = view.findViewById(AppResources.id.color_progress);
    }

    /**
     * Public so that code other than the button can open the wheel. Without a listener it does
     * nothing.
     */
    public void openColorWheel() {
        ColorListListener colorListListener = this.listener;
        if (colorListListener != null) {
            colorListListener.onColorWheelRequested();
        }
    }

    private void onColorWheelClick(View view) {
        openColorWheel();
    }

    /**
     * Being an inner class, its holders can reach the fragment's listener. It owns its own copy of
     * the colours and looks each row's colour up by adapter position.
     */
    public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorListViewHolder> {
        private Context context;
        private List<String> colors = new ArrayList();

        /**
         * Private, so only the enclosing fragment creates adapters.
         */
        private ColorListAdapter(Context context) {
            this.context = context;
        }

        /**
         * This replaces the contents without notifying, so it is only safe before the adapter is
         * attached.
         */
        public void setColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        @Override
        @NonNull
        public ColorListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row inflates the same item_background layout, and its colour is applied later
            // in onBind.
            return new ColorListViewHolder(LayoutInflater.from(this.context).inflate(AppResources.layout.item_background, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorListViewHolder holder, int position) {
            // The holder looks its colour up through getAdapterPosition, not through the position
            // argument.
            holder.onBind();
        }

        @Override
        public int getItemCount() {
            if (this.colors == null) {
                return 0;
            }
            return this.colors.size();
        }

        /**
         * Nested in the adapter, so it reads the adapter's list and, through it, the fragment's
         * listener.
         */
        public class ColorListViewHolder extends RecyclerView.ViewHolder {
            public ImageView colorView;
            public ImageView selectedBadge;

            private ColorListViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
                // Only the colour image is clickable, not the whole row view.
                this.colorView.setOnClickListener(v -> onItemClick(v));
                // The badge is hidden once, when the holder is created. onBind never changes it,
                // so recycled rows stay without a badge.
                this.selectedBadge.setVisibility(View.GONE);
            }

            private void bindViews(View view) {
                this.colorView = view.findViewById(AppResources.id.item_image);
                this.selectedBadge = view.findViewById(AppResources.id.badge_icon);
            }

            private void onItemClick(View view) {
                notifyColorSelected();
            }

            private void onBind() {
                // Each entry must be parseable by Color.parseColor, such as "#RRGGBB". Otherwise
                // binding throws IllegalArgumentException.
                this.colorView.setBackgroundColor(Color.parseColor(ColorListAdapter.this.colors.get(getAdapterPosition())));
            }

            /**
             * Sends the string at the holder's current adapter position, so tapping a swatch built
             * from "#FF0000" reports "#FF0000".
             */
            public void notifyColorSelected() {
                if (ColorListFragment.this.listener != null) {
                    ColorListFragment.this.listener.onColorSelected(ColorListAdapter.this.colors.get(getAdapterPosition()));
                }
            }
        }
    }
}
