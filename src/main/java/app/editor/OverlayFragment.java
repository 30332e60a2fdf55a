/*
 * Overlay panel made of a horizontal list of overlays and an opacity slider. onCreate builds the
 * adapter over the shared overlays list and fills that list on a separate thread. The list holds
 * an empty Overlay in slot 0 followed by any stored overlays decoded from JSON, and a data-set
 * change is then posted to the UI thread. Choosing an overlay sends it to the host together with
 * the slider position as an opacity fraction, while the add cell in slot 0 removes the overlay
 * instead.
 */
package app.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.camera.ui.overlay.OverlayAdapter;
import app.config.AppPrefs;
import app.neon.editor.BaseEditorFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Overlay;

import java.util.ArrayList;
import java.util.List;

public class OverlayFragment extends BaseEditorFragment implements OverlayAdapter.OverlayListener {
    /**
     * Shared with the adapter by reference, so loadOverlays clears and refills this same list
     * rather than replacing it.
     */
    private List<Overlay> overlays = new ArrayList<>();
    private OverlayAdapter adapter;
    private OverlayListener listener;

    public SeekBar seekBar;
    public RecyclerView recyclerView;

    private void bindViews(View view){
        seekBar = view.findViewById(AppResources.id.seek_bar_overlay);
        recyclerView = view.findViewById(AppResources.id.recycler_view_overlay);
    }

    private void loadOverlays() {
        overlays.clear();
        // Slot 0 stands under the adapter's add cell, which removes the overlay.
        overlays.add(new Overlay());
        if (AppPrefs.hasOverlay()) {
            Gson gson = new Gson();
            String json = AppPrefs.getOverlayJson();
            overlays.addAll(gson.fromJson(json, new TypeToken<List<Overlay>>(){}.getType()));
        }
        // The list was filled off the main thread, so the adapter is told on the UI thread; the
        // notice is skipped when the fragment is not added or has no activity.
        if(isAdded() && getActivity() != null){
            getActivity().runOnUiThread(() -> notifyAdapter());
        }
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    public static OverlayFragment newInstance() {
        return new OverlayFragment();
    }

    public OverlayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverlayListener) {
            listener = (OverlayListener) context;
        }
    }

    @Override
    public void onAddClick() {
        if (listener != null) {
            listener.onOverlayRemoved();
        }
    }

    @Override
    public void onOverlaySelected(Overlay item) {
        if (listener != null) {
            final float progress = seekBar.getProgress();
            // Turns the slider position into a fraction of its maximum: with the starting value 50
            // and a max of 100, the opacity is 0.5.
            final float opacity = progress * 1.0f / seekBar.getMax();
            listener.onOverlayApplied(item, opacity);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                // Sends the raw progress, not the fraction that onOverlaySelected computes.
                listener.onOpacityChanged(progress);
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
        return inflater.inflate(AppResources.layout.fragment_overlay, container, false);
    }

    public void refreshOverlay(Overlay overlay) {
        // Find index
        int index = 0;
        // Matches overlays by name; when no name matches, index stays 0 and the row in slot 0 is
        // the one refreshed.
        for (Overlay item : overlays) {
            if (overlay.getName().equals(item.getName())) {
                index = overlays.indexOf(item);
                break;
            }
        }
        if (isAdded()) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        adapter = new OverlayAdapter(getActivity(), overlays);
        adapter.setListener(this);

        // Load overlays
        new Thread(this::loadOverlays).start();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The slider is set to 50 on every view creation, before its listener is attached, so this
        // starting value is not sent to the host.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(seekBarListener);


    }

    public interface OverlayListener {
        void onOverlayApplied(Overlay item, float opacity);

        void onOverlayRemoved();

        void onOpacityChanged(int progress);
    }
}
