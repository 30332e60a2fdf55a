/*
 * Shows a seek bar for a border value and passes each change to the hosting context, if that
 * context implements OnBorderChangeListener. newInstance puts the starting value in the arguments
 * bundle. onCreate reads it back, using 0 when the key is missing, and onCreateView sets it on the
 * seek bar. The listener is picked up in onAttach, so changes are dropped when the host does not
 * implement the interface.
 */
package app.puzzle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;

public class BorderFragment extends BaseEditorFragment {
    private static final String BORDER_KEY = "border_key";


    private int progress;
    public SeekBar seekBar;

    private OnBorderChangeListener listener;

    public BorderFragment() {
        // Required empty public constructor
    }

    /**
     * Putting the value in the arguments, not a field, lets it survive when the framework
     * recreates the fragment with its saved arguments.
     */
    public static BorderFragment newInstance(int progress) {
        Bundle args = new Bundle();
        args.putInt(BORDER_KEY, progress);

        BorderFragment fragment = new BorderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBorderChangeListener) {
            listener = (OnBorderChangeListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            progress = getArguments().getInt(BORDER_KEY, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppResources.layout.fragment_border, container, false);
        seekBar = view.findViewById(AppResources.id.border_seek_bar);
        // The progress is set before the change listener is attached, so the starting value is not
        // reported back to the host.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // fromUser is not checked, so drags and programmatic setProgress calls made
                    // after this point both reach the host.
                    listener.onBorderChanged(progress);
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

    public interface OnBorderChangeListener {
        void onBorderChanged(int progress);
    }
}
