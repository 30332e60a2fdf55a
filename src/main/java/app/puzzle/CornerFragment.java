/*
 * Shows a seek bar for a corner value and passes each change to the hosting context, if that
 * context implements OnCornerChangeListener. The starting value goes from newInstance through the
 * arguments bundle to onCreate, using 0 when the key is missing, and onCreateView sets it on the
 * seek bar before attaching the change listener. Once the view exists, onViewCreated empties the
 * arguments, so the starting value is applied only once.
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

public class CornerFragment extends BaseEditorFragment {
    private static final String CORNER_KEY = "corner_key";


    private int progress;
    private SeekBar seekBar;
    private OnCornerChangeListener listener;

    public CornerFragment() {
        // Required empty public constructor
    }

    /**
     * The value goes into the arguments so onCreate can read it after the framework creates the
     * instance.
     */
    public static CornerFragment newInstance(int progress) {
        Bundle args = new Bundle();
        args.putInt(CORNER_KEY, progress);

        CornerFragment fragment = new CornerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCornerChangeListener) {
            listener = (OnCornerChangeListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            progress = getArguments().getInt(CORNER_KEY, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppResources.layout.fragment_corner, container, false);
        seekBar = view.findViewById(AppResources.id.corner_seek_bar);
        // Set before the listener is attached, so the starting value is not sent to the host as a
        // change.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Any progress change is forwarded, whether or not it came from the user.
                    listener.onCornerChanged(progress);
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
            // After clearing, any later read of the arguments finds no key, so a recreated
            // fragment starts at 0 instead of the value first passed.
            getArguments().clear();
        }
    }


    public interface OnCornerChangeListener {
        void onCornerChanged(int progress);
    }

}
