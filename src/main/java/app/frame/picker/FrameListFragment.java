/*
 * Shows one page of frames in a grid whose column count comes from the arguments. newInstance
 * packs the frames and span count into the arguments, and onCreate unpacks them into fields.
 * onCreateView then builds the FrameAdapter from those fields and passes on the host's click
 * listener taken in onAttach.
 */
package app.frame.picker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;

import com.solvenor.catcamera.frame.models.Frame;

import java.util.ArrayList;

public class FrameListFragment extends BaseEditorFragment {
    private static final String FRAME_LIST_ARG = "frame_list";
    private static final String SPAN_COUNT_ARG = "span_count";
    private FrameAdapter adapter;
    private ArrayList<Frame> frames;
    public RecyclerView frameGrid;
    private FrameAdapter.FrameClickListener listener;
    private int spanCount;

    public static FrameListFragment newInstance(ArrayList<Frame> frames, int spanCount) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(FRAME_LIST_ARG, frames);
        bundle.putInt(SPAN_COUNT_ARG, spanCount);
        FrameListFragment frameListFragment = new FrameListFragment();
        frameListFragment.setArguments(bundle);
        return frameListFragment;
    }

    /**
     * Needs onCreateView to have run first, because the adapter is created there; it redraws the
     * adapter's last tapped row.
     */
    public void refreshFrames() {
        this.adapter.refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host Context that implements FrameClickListener is used. onAttach runs before
        // onCreateView, so the listener is ready when the adapter is built.
        if (context instanceof FrameAdapter.FrameClickListener) {
            this.listener = (FrameAdapter.FrameClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.frames = getArguments().getParcelableArrayList(FRAME_LIST_ARG);
            // Falls back to 3 columns only when the key is missing; newInstance always stores one.
            this.spanCount = getArguments().getInt(SPAN_COUNT_ARG, 3);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_frame_list, container, false);
        this.frameGrid = view.findViewById(AppResources.id.frame_list);
        this.adapter = new FrameAdapter(getContext(), this.frames);
        FrameAdapter.FrameClickListener frameClickListener = this.listener;
        if (frameClickListener != null) {
            this.adapter.setListener(frameClickListener);
        }
        this.frameGrid.setAdapter(this.adapter);
        this.frameGrid.setLayoutManager(new GridLayoutManager(getContext(), this.spanCount));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared once the fields hold their values, so from here on the view depends on frames
        // and spanCount.
        if (getArguments() != null) {
            getArguments().clear();
        }
    }
}
