/*
 * Shows a transparency seek bar above a light-style FrameTabsFragment, which is placed as a child
 * in frame_container. The starting value comes from the ARG_TRANSPARENT argument, which is read in
 * onCreate and cleared once the view exists. Each change is reported to the host context when it
 * implements TransparencyListener. refreshFrames passes a refresh request through to the embedded
 * tabs.
 */
package app.frame.picker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;

public class TransparencyFragment extends BaseEditorFragment {
    /**
     * Read in onCreate; when it is absent the seek bar starts at 0.
     */
    public static final String ARG_TRANSPARENT = "transparent";

    public SeekBar seekBar;

    /**
     * Null until onCreateView runs, so refreshFrames does nothing before then.
     */
    private FrameTabsFragment frameFragment;
    private int transparency;
    private TransparencyListener listener;

    public interface TransparencyListener {
        void onTransparencyChanged(int transparency);
    }

    public static TransparencyFragment newInstance() {
        return new TransparencyFragment();
    }

    public void refreshFrames() {
        if (frameFragment != null) {
            frameFragment.reloadCurrentPage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface receives changes.
        if (context instanceof TransparencyListener) {
            listener = (TransparencyListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transparency = getArguments().getInt(ARG_TRANSPARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_transparency, container, false);
        seekBar = view.findViewById(AppResources.id.seek_bar);
        // A new child is created on every onCreateView, and replace swaps out any earlier child in
        // the container.
        frameFragment = FrameTabsFragment.newInstance(FrameTabsFragment.TYPE_LIGHT);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(AppResources.id.frame_container, frameFragment);
        transaction.commit();

        // Set before the change listener is attached, so the initial value is not reported.
        seekBar.setProgress(transparency);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // fromUser is not checked, so any progress change made after this point is
                    // reported, not only the user's.
                    listener.onTransparencyChanged(progress);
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // The value has already been copied into transparency in onCreate.
            getArguments().clear();
        }
    }
}
