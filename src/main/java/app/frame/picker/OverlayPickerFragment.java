/*
 * Lets the user pick an overlay from a horizontal list and set its size with a seek bar.
 * onCreateView wires the adapter and then loads the cached overlay JSON on a background thread,
 * posting the result back to the UI thread. Picks, size changes and closing go to the host context
 * when it implements OverlayPickerListener. A pick also shows the size controls again after
 * hideControls has hidden them. refreshOverlay redraws one row, found by name, after its download
 * state changes.
 */
package app.frame.picker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;
import app.config.AppPrefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Overlay;

import java.lang.reflect.Type;
import java.util.List;

public class OverlayPickerFragment extends BaseEditorFragment implements OverlayAdapter.OnOverlayClickListener {
    public SeekBar sizeSeekBar;
    public RecyclerView recyclerView;
    public TextView label;

    /**
     * Starts at 100, is written to the seek bar in onCreateView and is kept up to date by the seek
     * bar listener, so each pick is sent with the current size.
     */
    private int progress = 100;
    private OverlayAdapter adapter;
    /**
     * Set only in onAttach when the host implements the interface; otherwise every callback is
     * skipped.
     */
    private OverlayPickerListener listener;

    private void bindViews(View view) {
        sizeSeekBar = view.findViewById(AppResources.id.seek_bar);
        recyclerView = view.findViewById(AppResources.id.recycler_view);
        label = view.findViewById(AppResources.id.tv_label);
    }

    public interface OverlayPickerListener {
        void onOverlayPicked(Overlay overlay);

        void onSizeChanged(int progress);

        void onPickerClosed();
    }

    /**
     * Runs from a posted UI-thread task, so the fragment may have been detached by then, and
     * results are then dropped.
     */
    private void showOverlays(List overlays) {
        if (isAdded()) {
            adapter.replaceOverlays(overlays);
        }
    }

    /**
     * Parses on a background thread, then hands the list to the UI thread, where adapter changes
     * must happen.
     */
    private void loadOverlaysFromCache() {
        if (AppPrefs.hasOverlay()) {
            Gson gson = new Gson();

            Type listType = new TypeToken<List<Overlay>>() {
            }.getType();

            List overlays = gson.fromJson(AppPrefs.getOverlayJson(), listType);
            // After the fragment is detached getActivity is null, and the parsed list is
            // discarded.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> showOverlays(overlays));
            }

        }
    }

    private void onCloseClicked(View view) {
        hideControls();
    }

    public static OverlayPickerFragment newInstance() {
        return new OverlayPickerFragment();
    }

    private void startLoadOverlays() {
        new Thread(() -> loadOverlaysFromCache()).start();
    }

    private void bindCloseButton(View view) {
        view.findViewById(AppResources.id.btn_close).setOnClickListener(v -> onCloseClicked(v));
    }

    @Override
    public void onOverlaySelected(int position) {
        // getOverlay gives null for -1 or an index past the end, so a tap on a stale holder does
        // nothing.
        Overlay overlay = adapter.getOverlay(position);
        if (overlay != null) {
            if (listener != null) {
                listener.onOverlayPicked(overlay);
                // The size is sent after the pick, so the listener can apply the current size to
                // the overlay just picked.
                listener.onSizeChanged(progress);
            }

            // After hideControls both views are GONE, so the next valid pick shows both again.
            if (sizeSeekBar.getVisibility() == View.GONE || label.getVisibility() == View.GONE) {
                sizeSeekBar.setVisibility(View.VISIBLE);
                label.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverlayPickerListener) {
            this.listener = (OverlayPickerListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_overlay_picker, container, false);
        bindViews(view);
        bindCloseButton(view);

        // The adapter must exist before startLoadOverlays, since the posted showOverlays uses it.
        adapter = new OverlayAdapter(getContext());
        adapter.setOnOverlayClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        startLoadOverlays();
        // Set before the change listener is attached, so this initial value does not trigger
        // onSizeChanged.
        sizeSeekBar.setProgress(progress);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored so that the next pick sends this size along with the overlay.
                OverlayPickerFragment.this.progress = progress;
                if (listener != null) {
                    listener.onSizeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }

    public void hideControls() {
        if (listener != null) {
            // The listener hears of the close before the controls are hidden.
            listener.onPickerClosed();
        }

        sizeSeekBar.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
    }

    public void refreshOverlay(Overlay item) {
        // If no name matches, index stays 0 and the first row is redrawn instead.
        int index = 0;

        for (Overlay overlay: adapter.getOverlays()) {
            if (item.getName().equals(overlay.getName())) {
                // indexOf returns the first element equal to this one, which is this element or an
                // earlier equal element.
                index = adapter.getOverlays().indexOf(overlay);
                break;
            }
        }

        if (isAdded()) {
            adapter.notifyItemChanged(index);
        }
    }
}
