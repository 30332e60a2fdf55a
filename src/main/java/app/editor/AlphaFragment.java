/*
 * Shows a seek bar that edits an alpha value and reports each change to the host activity. The
 * starting value is passed through the fragment arguments set in newInstance, read back in
 * onCreate and put on the seek bar once the view exists. Updates reach the host only if it
 * implements AlphaListener when the fragment attaches.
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

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;

public class AlphaFragment extends BaseEditorFragment {
    /**
     * Argument key shared by newInstance and onCreate; if the two used different strings, the
     * initial value would be lost.
     */
    private static final String ARG_ALPHA = "alpha_key";
    public SeekBar alphaSeekBar;

    private int alpha;
    private AlphaListener listener;


    public static AlphaFragment newInstance(int alpha) {
        Bundle args = new Bundle();
        args.putInt(ARG_ALPHA, alpha);
        AlphaFragment fragment = new AlphaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not an AlphaListener leaves listener null, and slider moves are then
        // ignored.
        if (context instanceof AlphaListener) {
            listener = (AlphaListener) context;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With arguments present but no stored value the slider starts at 255; with no
            // arguments at all, alpha keeps the int default 0.
            alpha = getArguments().getInt(ARG_ALPHA, 255);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(AppResources.layout.fragment_alpha, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        alphaSeekBar = view.findViewById(AppResources.id.seek_bar_alpha);
        // The progress is set before the change listener is attached, so the initial value is not
        // sent back to the host.
        alphaSeekBar.setProgress(alpha);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Reports every change, whether it comes from touch or from a setProgress
                    // call, because fromUser is not checked.
                    listener.onAlphaChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public interface AlphaListener {
        void onAlphaChanged(int alpha);
    }
}
