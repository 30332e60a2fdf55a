/*
 * Builds the background editor panel in two steps: onCreate takes the pre-scaled preview bitmap
 * from the arguments, and onCreateView wires two RecyclerView adapters. The color strip is filled
 * synchronously from ColorPalette, while a worker thread parses the stored background JSON and
 * posts the list back to the UI thread. Both adapters are inner classes, so their view holders
 * read the fragment's single listener field when a row is tapped. The blur controls' visibility is
 * kept in controlsVisible, so a rebuilt view restores whatever showControls or hideControls last
 * set.
 */
package app.frame.picker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.config.AppPrefs;
import app.config.ColorPalette;
import app.config.PhotoFileUtils;
import app.neon.editor.BaseEditorFragment;

import com.bumptech.glide.Glide;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Background;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Editor panel for choosing a background: a two-row grid of stored backgrounds, a horizontal color
 * strip and, when a preview bitmap is supplied, a blur slider. Every user action is forwarded
 * to the hosting Context through BackgroundListener.
 */
public class BackgroundFragment extends BaseEditorFragment {
    public RecyclerView backgroundGrid;
    /**
     * Refilled from ColorPalette on each onCreateView and then copied into the color adapter, so
     * later changes to this list are not seen by the strip.
     */
    public List<String> colors = new ArrayList<>();
    /**
     * Set only in onAttach, and only when the host Context implements BackgroundListener; while it
     * is null, every user action in this panel is dropped.
     */
    private BackgroundListener listener;
    public RecyclerView colorList;
    private BackgroundAdapter backgroundAdapter;
    private ColorAdapter colorAdapter;
    public ProgressBar gridProgress;
    public ProgressBar colorProgress;
    public SeekBar blurSeekBar;
    public ImageView blurIcon;
    public ImageView cancelButton;
    public ImageView previewImage;
    /**
     * Holds the 500 by 500 copy read from the arguments and outlives them, since onViewCreated
     * clears the arguments; a rebuilt view can still show the preview from here.
     */
    private Bitmap previewBitmap;
    /**
     * Starts true and changes only through showControls and hideControls, and only while the
     * fragment is added.
     */
    private boolean controlsVisible = true;

    public static BackgroundFragment newInstance() {
        return new BackgroundFragment();
    }

    /**
     * Stores a 500 by 500 copy under the key "bitmap". createScaledBitmap ignores the aspect
     * ratio, so a 1000 by 500 input is squashed to a square, and false skips bilinear filtering.
     */
    public static BackgroundFragment newInstance(Bitmap bitmap) {
        Bundle args = new Bundle();
        args.putParcelable("bitmap", Bitmap.createScaledBitmap(bitmap, 500, 500, false));
        BackgroundFragment fragment = new BackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void openGallery() {
        BackgroundListener backgroundListener = this.listener;
        if (backgroundListener != null) {
            backgroundListener.onOpenGallery();
        }
    }

    /**
     * Scans the grid for the first item whose name equals the given background's name and redraws
     * only that row. If no name matches, i stays 0 and the first row is redrawn.
     */
    public void refreshBackground(Background background) {
        int i = 0;
        Iterator<Background> iterator = backgroundAdapter.getBackgroundList().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Background next = iterator.next();
            if (background.getName().equals(next.getName())) {
                i = backgroundAdapter.getBackgroundList().indexOf(next);
                break;
            }
        }
        backgroundAdapter.notifyItemChanged(i);
    }

    /**
     * Replaces the shown image without changing previewBitmap, so a view rebuilt later shows the
     * argument bitmap again. previewImage must already be bound by onCreateView.
     */
    public void setPreview(Bitmap bitmap) {
        this.previewImage.setImageBitmap(bitmap);
    }

    /**
     * Touches only the blur icon and slider; the cancel button and preview keep their visibility.
     * A call made while the fragment is not added is ignored and leaves controlsVisible unchanged.
     */
    public void showControls() {
        if (isAdded()) {
            this.blurIcon.setVisibility(View.VISIBLE);
            this.blurSeekBar.setVisibility(View.VISIBLE);
            this.controlsVisible = true;
        }
    }

    public void hideControls() {
        if (isAdded()) {
            this.blurIcon.setVisibility(View.GONE);
            this.blurSeekBar.setVisibility(View.GONE);
            this.controlsVisible = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the Context itself is checked, so a host activity that implements the interface
        // receives every callback and any other host receives none.
        if (context instanceof BackgroundListener) {
            this.listener = (BackgroundListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the bitmap factory was used. The no-argument newInstance
        // leaves previewBitmap null, which later hides the blur, cancel and preview views.
        if (getArguments() != null) {
            this.previewBitmap = getArguments().getParcelable("bitmap");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_background, container, false);
        bindViews(view);
        bindClickListeners(view);
        this.backgroundAdapter = new BackgroundAdapter(getContext());
        this.backgroundGrid.setAdapter(this.backgroundAdapter);
        // Horizontal, so the span count of 2 gives two rows that scroll sideways.
        this.backgroundGrid.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
        this.colorAdapter = new ColorAdapter(getContext());
        // The field is refilled each time the view is created. ColorAdapter copies the list
        // and does not notify, so it must be filled before the adapter is attached.
        this.colors.clear();
        this.colors.addAll(ColorPalette.getColors());
        this.colorAdapter.setColors(this.colors);
        this.colorList.setAdapter(this.colorAdapter);
        this.colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Called after the grid adapter is attached, so the worker's later setImages call has an
        // adapter to fill.
        loadBackgrounds();
        // Blur is progress / 100, giving a range of 0.0 to 2.0 with 1.0 as the start. For
        // example, progress 150 reports 1.5.
        this.blurSeekBar.setMax(200);
        this.blurSeekBar.setProgress(100);
        this.blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Blur is reported once, when the drag ends, not on every progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (BackgroundFragment.this.listener != null) {
                    BackgroundFragment.this.listener.onBlurChanged(seekBar.getProgress() / 100.0f);
                }
            }
        });
        // With a preview, the remembered blur-control state is restored. Without one,
        // hideAllControls also hides the cancel button and the preview image.
        if (this.previewBitmap != null) {
            this.previewImage.setImageBitmap(this.previewBitmap);
            if (this.controlsVisible) {
                showControls();
            } else {
                hideControls();
            }
        } else {
            hideAllControls();
        }
        return view;
    }

    private void hideAllControls() {
        this.blurIcon.setVisibility(View.GONE);
        this.blurSeekBar.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.previewImage.setVisibility(View.GONE);
    }

    private void bindViews(View view) {
        this.backgroundGrid = view.findViewById(AppResources.id.background_list);
        this.colorList = view.findViewById(AppResources.id.color_list);
        this.gridProgress = view.findViewById(AppResources.id.background_progress);
        this.colorProgress = view.findViewById(AppResources.id.color_progress);
        this.blurSeekBar = view.findViewById(AppResources.id.opacity_seek_bar);
        this.blurIcon = view.findViewById(AppResources.id.opacity_icon);
        this.cancelButton = view.findViewById(AppResources.id.cancel_button);
        this.previewImage = view.findViewById(AppResources.id.preview_image);
    }

    /**
     * Both the cancel button and the preview image open the gallery. The close button goes through
     * notifyClose and the action button through notifyColorPick.
     */
    private void bindClickListeners(View view) {
        view.findViewById(AppResources.id.close_button).setOnClickListener(v -> onCloseClick(v));
        view.findViewById(AppResources.id.action_button).setOnClickListener(v -> onColorPickClick(v));
        view.findViewById(AppResources.id.cancel_button).setOnClickListener(v -> onGalleryClick(v));
        view.findViewById(AppResources.id.preview_image).setOnClickListener(v -> onAdjustClick(v));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate has already copied the bitmap into previewBitmap, so clearing the arguments
        // here drops only the bundle's reference to it.
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    /**
     * A new thread starts on every onCreateView. Each parse posts its own result, and the last one
     * to run on the UI thread decides the grid contents.
     */
    private void loadBackgrounds() {
        new Thread() {
            @Override
            public void run() {
                BackgroundFragment.this.parseBackgroundsJson();
            }
        }.start();
    }

    // Runs on a worker thread; results are handed back to the UI thread.
    private void parseBackgroundsJson() {
        // When no background JSON is stored, nothing is posted and the grid stays empty. The
        // TypeToken lets Gson build a List of Background, because a plain class literal cannot
        // carry the element type.
        if (AppPrefs.hasBackground()) {
            List<Background> backgrounds = new Gson().fromJson(AppPrefs.getBackgroundJson(), new TypeToken<List<Background>>() {
            }.getType());
            // The fragment may be detached while parsing; if so, getActivity() is null and the
            // result is dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> applyBackgrounds(backgrounds));
            }
        }
    }

    private void applyBackgrounds(List<Background> result) {
        // Checked again on the UI thread, because the fragment can be removed between posting and
        // running.
        if (isAdded()) {
            this.backgroundAdapter.setImages(result);
        }
    }

    public void notifyColorPick() {
        BackgroundListener backgroundListener = this.listener;
        if (backgroundListener != null) {
            backgroundListener.onOpenColorPicker();
        }
    }

    /**
     * Forwards the close action to the listener's onPickFromGallery.
     */
    public void notifyClose() {
        BackgroundListener backgroundListener = this.listener;
        if (backgroundListener != null) {
            backgroundListener.onPickFromGallery();
        }
    }

    private void onCloseClick(View view) {
        notifyClose();
    }

    private void onColorPickClick(View view) {
        notifyColorPick();
    }

    private void onGalleryClick(View view) {
        openGallery();
    }

    private void onAdjustClick(View view) {
        openGallery();
    }

    public interface BackgroundListener {
        void onBackgroundSelected(Background background);

        void onPickFromGallery();

        void onBackgroundColorSelected(String color);

        void onBlurChanged(float blur);

        void onOpenColorPicker();

        void onOpenGallery();
    }

    /**
     * Feeds the two-row grid. As an inner class it uses the fragment's listener when a tile is
     * tapped.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
        private Context context;
        /**
         * Owned by the adapter: setImages copies into it, and getBackgroundList hands out this
         * same list, so callers see every later update.
         */
        private List<Background> backgrounds = new ArrayList();

        private BackgroundAdapter(Context context) {
            this.context = context;
        }

        public List<Background> getBackgroundList() {
            return this.backgrounds;
        }

        /**
         * Replaces the whole list and redraws every row. The argument is copied, so later changes
         * to it have no effect here.
         */
        public void setImages(List<Background> images) {
            this.backgrounds.clear();
            this.backgrounds.addAll(images);
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BackgroundViewHolder(LayoutInflater.from(this.context).inflate(AppResources.layout.item_background, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BackgroundViewHolder holder, int position) {
            holder.onBind();
        }

        @Override
        public int getItemCount() {
            if (this.backgrounds == null) {
                return 0;
            }
            return this.backgrounds.size();
        }

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public ImageView selectedBadge;

            private BackgroundViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
                this.thumbnail.setOnClickListener(v -> onItemClick(v));
            }

            private void bindViews(View view) {
                this.thumbnail = view.findViewById(AppResources.id.item_image);
                this.selectedBadge = view.findViewById(AppResources.id.badge_icon);
            }

            private void onItemClick(View view) {
                notifyBackgroundSelected();
            }

            private void onBind() {
                // A null entry skips the rest, so the holder keeps the image, badge and filter
                // from its previous bind.
                Background background = BackgroundAdapter.this.backgrounds.get(getAdapterPosition());
                if (background != null) {
                    Glide.with(BackgroundAdapter.this.context).load(background.getThumb()).into(this.thumbnail);
                    // Downloaded backgrounds show without badge or tint; others get the badge and
                    // the locked_overlay tint. Each path sets both views, so a recycled tile is
                    // always reset for its new row.
                    if (PhotoFileUtils.isBackgroundDownloaded(BackgroundAdapter.this.context, background)) {
                        this.selectedBadge.setVisibility(View.GONE);
                        // A transparent filter clears the locked tint.
                        this.thumbnail.setColorFilter(Color.TRANSPARENT);
                        return;
                    }
                    this.selectedBadge.setVisibility(View.VISIBLE);
                    this.thumbnail.setColorFilter(BackgroundAdapter.this.context.getResources().getColor(AppResources.color.locked_overlay));
                }
            }

            public void notifyBackgroundSelected() {
                // The position is unknown (-1) between a list change and the next layout.
                if (BackgroundFragment.this.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    BackgroundFragment.this.listener.onBackgroundSelected(BackgroundAdapter.this.backgrounds.get(getAdapterPosition()));
                }
            }
        }
    }

    /**
     * Feeds the color strip from its own copy of the palette. It receives data once, in
     * onCreateView, before it is attached.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private Context context;
        private List<String> colors = new ArrayList();

        private ColorAdapter(Context context) {
            this.context = context;
        }

        public void setColors(List<String> newColors) {
            this.colors.clear();
            this.colors.addAll(newColors);
        }

        @Override
        @NonNull
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the background item layout, so a color tile has the same size and badge view
            // as a background tile.
            return new ColorViewHolder(LayoutInflater.from(this.context).inflate(AppResources.layout.item_background, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();
        }

        @Override
        public int getItemCount() {
            if (this.colors == null) {
                return 0;
            }
            return this.colors.size();
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            public ImageView colorView;
            public ImageView selectedBadge;

            private ColorViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
                this.colorView.setOnClickListener(v -> onItemClick(v));
                // The badge is hidden once, at creation; onBind never shows it, so color tiles
                // never carry it.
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
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                // IllegalArgumentException for text it cannot parse, so each palette entry must be
                // in such a form.
                this.colorView.setBackgroundColor(Color.parseColor(ColorAdapter.this.colors.get(getAdapterPosition())));
            }

            public void notifyColorSelected() {
                // Reports the raw string from the adapter's own copy, not from the fragment's
                // colors field.
                if (BackgroundFragment.this.listener != null) {
                    BackgroundFragment.this.listener.onBackgroundColorSelected(ColorAdapter.this.colors.get(getAdapterPosition()));
                }
            }
        }
    }
}
