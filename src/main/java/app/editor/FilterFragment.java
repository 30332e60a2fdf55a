/*
 * Filter panel made of a horizontal list of filter thumbnails and an intensity slider. When the
 * view is created, an AsyncTask builds the built-in filters from FilterConfigs and appends any
 * stored pro filters decoded from JSON. It then has the host render one thumbnail per item in the
 * background and hands the list to the adapter on the main thread, with a progress bar shown in
 * the meantime. A click on a filter goes to the host and resets the slider to its maximum, and
 * slider moves report the intensity.
 */
package app.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.camera.ui.filter.FilterAdapter;
import app.config.AppPrefs;
import app.neon.editor.BaseEditorFragment;
import app.neon.editor.FilterConfigs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends BaseEditorFragment implements app.camera.ui.filter.FilterListener {
    private FilterAdapter adapter;
    private FilterListener listener;



    public SeekBar seekBar;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    private void bindViews(View view){
        seekBar = view.findViewById(AppResources.id.seek_bar_filter);
        recyclerView = view.findViewById(AppResources.id.recycler_view_filter);
        progressBar = view.findViewById(AppResources.id.progress_bar_filter);
    }

    /**
     * Pairs FILTER_NAMES[i] with FILTER_TYPES[i] for each index of FILTER_TYPES, so the names
     * array needs at least as many entries as the types array.
     */
    private List<FilterItem> buildFilterItems() {
        List<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < FilterConfigs.FILTER_TYPES.length; i++) {
            FilterItem item = new FilterItem(FilterConfigs.FILTER_NAMES[i], FilterConfigs.FILTER_TYPES[i]);
            items.add(item);
        }
        return items;
    }

    private void loadFilters() {
        // The task holds the host and this fragment only through weak references, and each load
        // builds a fresh list.
        new FilterLoadTask(listener, this).execute();
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    public FilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterListener) {
            listener = (FilterListener) context;
        }
    }

    /**
     * Skipped when the fragment is no longer added, because the task can finish after the fragment
     * has left its activity.
     */
    private void showLoading(boolean show){
        if(isAdded()){
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE );
        }
    }

    // Builds the filter list, adds the pro filters when available and renders their thumbnails
    public class FilterLoadTask extends AsyncTask<String, Integer, List<FilterItem>> {
        private WeakReference<FilterListener> listenerRef;
        private WeakReference<FilterFragment> fragmentRef;

        public FilterLoadTask(FilterListener listener, FilterFragment fragment) {
            listenerRef = new WeakReference<>(listener);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<FilterItem> doInBackground(String... strings) {
            List<FilterItem> items = new ArrayList<>(buildFilterItems());
            if(AppPrefs.hasFilter()){
                Gson gson = new Gson();
                // Stored pro filters are a JSON array of FilterItem; each one is marked pro and
                // appended after the built-in filters, so the built-in indices do not change.
                List<FilterItem> proFilters = gson.fromJson(AppPrefs.getFilterJson(), new TypeToken<List<FilterItem>>(){}.getType());
                for(FilterItem item : proFilters){
                    item.setPro(true);
                }
                items.addAll(proFilters);
            }
            // The host must return one bitmap per item, in the same order; the loop pairs them by
            // index, so a shorter list throws IndexOutOfBoundsException.
            final List<Bitmap> thumbs = listenerRef.get().generateThumbnails(items);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setBitmap(thumbs.get(i));
            }
            return items;
        }

        @Override
        public void onPostExecute(List<FilterItem> items) {
            super.onPostExecute(items);
            // Runs on the main thread after doInBackground; updateFilters drops the result if the
            // fragment was detached in the meantime.
            fragmentRef.get().updateFilters(items);
            fragmentRef.get().showLoading(false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the progress bar is visible
            // while the thumbnails are rendered.
            fragmentRef.get().showLoading(true);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onFilterIntensityChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_filter, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment itself is the adapter's click listener; the adapter is created once per
        // fragment instance, not once per view.
        adapter = new FilterAdapter(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Kept hidden until the task's onPreExecute shows it; onPostExecute then sets it to GONE.
        progressBar.setVisibility(View.INVISIBLE);
        // A new load starts every time the view is created, so a recreated view rebuilds the whole
        // list and its thumbnails.
        loadFilters();
    }

    /**
     * Gets the bitmap for one filter from the host, using the item's bitmap name as the key, and
     * swaps it into that adapter row; nothing happens when the fragment is not added.
     */
    public void applyFilterAt(int index) {
        if (isAdded()) {
            FilterItem filterItem = adapter.getItem(index);
            String key = filterItem.getNameBitmap();
            Bitmap bitmap = listener.loadBitmap(key);
            adapter.updateBitmap(index, bitmap);
        }
    }

    private void updateFilters(List<FilterItem> items) {
        if (isAdded()) {
            adapter.setFilters(items);
        }
    }

    @Override
    public void onFilterClick(FilterAdapter adapter, FilterItem item, int position, View v) {
        if (listener != null) {
            listener.onFilterSelected(item, position);
        }
        // Setting the slider to its maximum fires the seek bar listener, so the host also receives
        // full intensity right after the selection.
        seekBar.setProgress(seekBar.getMax());
    }

    public interface FilterListener {
        void onFilterSelected(FilterItem item, int position);

        List<Bitmap> generateThumbnails(List<FilterItem> list);

        void onFilterIntensityChanged(int progress);

        Bitmap loadBitmap(String nameFilter);
    }
}
