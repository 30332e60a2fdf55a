/*
 * Builds an editor panel with a sideways row of ColorPalette swatches and a seek bar, and forwards
 * a tapped swatch's color string, every seek bar move and taps on the reset button, as a
 * color-wheel request, to the host activity. onAttach takes the host as listener; onCreateView
 * then inflates the layout, sets the seek bar default before hooking its listener, and hands a
 * freshly filled color list to the inner adapter. Swatches are drawn from the adapter's copy but
 * taps report from the fragment's list, so the two must match.
 */
package app.editor.panel;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.config.ColorPalette;
import app.neon.editor.BaseEditorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom panel for picking a color and a level. It reports to the host activity through
 * ColorListener.
 */
public class BorderColorFragment extends BaseEditorFragment {
    /**
     * Starting seek bar level on every view creation; a host that needs the starting level has to
     * read this constant, since no callback delivers it.
     */
    public static final int DEFAULT_PROGRESS = 8;

    public RecyclerView colorList;
    public SeekBar seekBar;

    /**
     * Checked for null at each of the three callback sites, so the panel still works in a host
     * that does not listen.
     */
    private ColorListener listener;

    /**
     * Public and refilled in onCreateView; onItemSelected reads it by adapter position, so
     * changing it without calling replaceColors makes taps report colors other than the ones
     * drawn.
     */
    public List<String> colors = new ArrayList<>();


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance only calls it.
     */
    public BorderColorFragment() {

    }

    /**
     * Both views must come from the inflated layout; the rest of onCreateView uses them without
     * null checks.
     */
    private void bindViews(View view) {
        seekBar = view.findViewById(AppResources.id.colorSeekBar);
        colorList = view.findViewById(AppResources.id.colorRecyclerView);
    }

    /**
     * Method-reference target for the colorResetButton view; the clicked view itself is ignored.
     */
    private void onColorWheelClick(View view) {
        openColorWheel();
    }

    public static BorderColorFragment newInstance() {
        return new BorderColorFragment();
    }

    /**
     * Also callable from outside the panel; does nothing while no listener is attached.
     */
    public void openColorWheel() {
        if (listener != null) {
            listener.onColorWheelRequested();
        }
    }

    /**
     * Implemented by the host activity: onColorSelected gets the palette string as stored,
     * onProgress the raw seek bar value, and onColorWheelRequested carries no data.
     */
    public interface ColorListener {
        void onColorSelected(String color);

        void onProgress(int progress);

        void onColorWheelRequested();
    }

    /**
     * The listener comes only from the host activity. With any other host, every callback is
     * silently dropped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ColorListener) {
            listener = (ColorListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.layout.fragmentColor, container, false);
        bindViews(root);
        root.findViewById(AppResources.id.colorResetButton).setOnClickListener(this::onColorWheelClick);
        // The default is set before the change listener is attached, so this initial value is not
        // reported through onProgress.
        seekBar.setProgress(DEFAULT_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for changes made in code, because fromUser is not checked.
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ColorAdapter adapter = new ColorAdapter(getContext());
        // Refilled on each view creation, so a recreated view lists the palette once. The adapter
        // then copies it into its own list.
        colors.clear();
        colors.addAll(ColorPalette.getColors());
        adapter.replaceColors(colors);
        colorList.setAdapter(adapter);

        // Swatches scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);


        return root;
    }



    /**
     * Adapter over its own copy of the colors. Only replaceColors changes what it shows.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private Context context;
        private List<String> colors;

        /**
         * Private, so only the enclosing fragment creates adapters; as an inner class it reaches
         * the fragment's listener and colors.
         */
        private ColorAdapter(Context context) {
            this.context = context;
            colors = new ArrayList<>();
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(AppResources.layout.itemColor, parent, false);
            ColorViewHolder holder = new ColorViewHolder(root);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            // Binding is left to the holder, which reads its own adapter position rather than the
            // position passed here.
            holder.onBind();
        }

        /**
         * Copies into the adapter's list, so later changes to the caller's list are not seen until
         * this is called again.
         */
        public void replaceColors(List<String> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's copy, as set by the last replaceColors call.
            return colors == null ? 0 : colors.size();
        }

        /**
         * Holds one swatch image and a selection mark; the mark is hidden when the holder is
         * created and nothing in this adapter shows it again.
         */
        public class ColorViewHolder extends RecyclerView.ViewHolder {
            public ImageView colorView;
            public ImageView selectedMark;

            private ColorViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
                // Only the swatch image reacts to taps, not the whole item view.
                colorView.setOnClickListener(this::onItemClick);
                selectedMark.setVisibility(View.GONE);
            }

            private void bindViews(View itemView) {
                colorView = itemView.findViewById(AppResources.id.colorImage);
                selectedMark = itemView.findViewById(AppResources.id.selectedMarkImage);
            }

            private void onItemClick(View view) {
                onItemSelected();
            }

            /**
             * Each entry must be a string that Color.parseColor accepts, such as "#FF0000".
             * Otherwise it throws IllegalArgumentException here.
             */
            private void onBind() {
                colorView.setBackgroundColor(Color.parseColor(colors.get(getAdapterPosition())));

            }

            /**
             * Reads the fragment's list, not the adapter's copy. The two hold the same entries
             * after onCreateView.
             */
            public void onItemSelected() {
                if (listener != null) {
                    listener.onColorSelected(BorderColorFragment.this.colors.get(getAdapterPosition()));
                }
            }

        }
    }


}
