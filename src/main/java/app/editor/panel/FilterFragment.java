/*
 * Shows a horizontal strip of filter previews and an intensity slider for the editor. When the
 * view is created, a sample drawable is decoded and each configured filter is rendered onto it on
 * a worker thread. Items stored as JSON in preferences are then appended and flagged pro, and the
 * combined list reaches the adapter on the UI thread. Selection and slider changes go to the host
 * activity only when it implements FilterListener or IntensityListener.
 */
package app.editor.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.camera.ui.filter.FilterAdapter;
import app.camera.ui.filter.FilterListener;
import app.config.AppPrefs;
import app.neon.editor.BaseEditorFragment;
import app.neon.editor.FilterConfigs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

public class FilterFragment extends BaseEditorFragment {
    public static final float DEFAULT_INTENSITY = 1.0f;
    /**
     * Taken from the host in onAttach and passed to the adapter as is; stays null when the host
     * does not implement FilterListener.
     */
    private FilterListener selectListener;
    private IntensityListener intensityListener;
    /**
     * Slider progress divided by 100; starts at 1.0, shown as progress 100.
     */
    private float intensity = DEFAULT_INTENSITY;
    /**
     * Decoded in setupList and read by applyFilter on the worker thread; every preview is rendered
     * from it.
     */
    private Bitmap sourceBitmap;
    private FilterAdapter adapter;
    public RecyclerView filterList;
    public SeekBar intensitySeekBar;
    public ProgressBar progressBar;
    public CGENativeLibrary.LoadImageCallback imageCallback;

    public FilterFragment() {

    }


    /**
     * The native library runs the config string's effects over sourceBitmap at the fixed default
     * intensity, not the slider's value, so previews do not follow the slider.
     */
    private Bitmap applyFilter(String config) {
        return CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, config, DEFAULT_INTENSITY);
    }

    /**
     * Builds one FilterItem per FILTER_TYPES entry, in order, each carrying its rendered preview;
     * runs off the UI thread.
     */
    private List<FilterItem> loadFilters() {
        List<FilterItem> filterItems = new ArrayList<>();
        try {
            for (int i = 0; i < FilterConfigs.FILTER_TYPES.length; i++) {
                // FILTER_NAMES and FILTER_TYPES are read in parallel by index, so FILTER_NAMES must be
                // at least as long as FILTER_TYPES.
                FilterItem filterItem = new FilterItem(FilterConfigs.FILTER_NAMES[i], FilterConfigs.FILTER_TYPES[i]);
                Bitmap bitmap = applyFilter(filterItem.getConfig());
                filterItem.setBitmap(bitmap);
                filterItems.add(filterItem);
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
        return filterItems;
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        // Created before the worker starts so showFilters always finds an adapter to fill.
        adapter = new FilterAdapter(selectListener, true);
        filterList.setAdapter(adapter);
        filterList.setLayoutManager(layoutManager);
        // Decoded on the UI thread before the thread below starts, so applyFilter has a bitmap to
        // work on.
        sourceBitmap = BitmapFactory.decodeResource(getContext().getResources(), AppResources.DrawableIds.filterSample);

        progressBar.setVisibility(View.VISIBLE);
        // Rendering every preview is slow, so it runs on a plain thread; the spinner stays visible
        // until showFilters hides it.
        new Thread(() -> loadFilterItems()).start();
    }

    private void bindViews(View view) {
        filterList = view.findViewById(AppResources.id.filterRecyclerView);
        intensitySeekBar = view.findViewById(AppResources.id.intensitySeekBar);
        progressBar = view.findViewById(AppResources.id.filterProgressBar);
    }

    /**
     * Runs on the UI thread; if the fragment was detached while the worker ran, the list is
     * dropped and the views are left untouched.
     */
    private void showFilters(List<FilterItem> items) {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            adapter.setFilters(items);
        }
    }

    private void loadFilterItems() {
        List<FilterItem> itemList = new ArrayList<>(loadFilters());
        // Stored items are parsed as a list of FilterItem, marked pro, and placed after the
        // built-in filters.
        if (AppPrefs.hasFilter()) {
            Gson gson = new Gson();
            List<FilterItem> filterItems = gson.fromJson(AppPrefs.getFilterJson(), new TypeToken<List<FilterItem>>() {
            }.getType());
            // marks filter item is pro version
            for (FilterItem item : filterItems) {
                item.setPro(true);
            }
            itemList.addAll(filterItems);
        }
        // With no activity there is no UI thread to post to, so the finished list is discarded.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> showFilters(itemList));
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    public interface IntensityListener {
        void onIntensityChanged(float intensity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterListener) {
            selectListener = (FilterListener) context;
        }
        if (context instanceof IntensityListener) {
            intensityListener = (IntensityListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.layout.fragmentFilter, container, false);
        bindViews(root);
        // Progress is intensity times 100, so the default 1.0 shows as 100.
        intensitySeekBar.setProgress((int) (intensity * 100));
        intensitySeekBar.setMax(200);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Read only when the drag ends, so the listener gets one update per gesture;
                // progress 150 gives 1.5 and the maximum 200 gives 2.0.
                intensity = (float) seekBar.getProgress() / 100;
                if (intensityListener != null) {
                    intensityListener.onIntensityChanged(intensity);
                }
            }
        });
        setupList();
        return root;
    }

    /**
     * Redraws one row; ignored while the fragment is not added.
     */
    public void refreshItem(int position) {
        if (isAdded()) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Stores the callback and registers it with the native library, passing null as the second
     * argument.
     */
    public void setImageCallback(CGENativeLibrary.LoadImageCallback imageCallback) {
        this.imageCallback = imageCallback;
        CGENativeLibrary.setLoadImageCallback(imageCallback, null);
    }
}
