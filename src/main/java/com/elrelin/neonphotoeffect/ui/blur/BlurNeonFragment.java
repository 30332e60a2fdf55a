/*
 * Passes a starting blur through the fragment arguments and shows it rounded on a 0..25 slider.
 * Each slider value and the finish tap go on to the host activity, which must implement
 * BlurListener to receive them.
 */
package com.elrelin.neonphotoeffect.ui.blur;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import app.neon.editor.BaseEditorFragment;

import com.elrelin.neonphotoeffect.R;

/**
 * Editor panel with a slider for the neon glow, 0 (none) to 25 px of blur. The host activity
 * receives changes through BlurListener.
 */
public class BlurNeonFragment extends BaseEditorFragment {
    private static final String KEY_BLUR = "blur_key";
    private static final int MAX_BLUR = 25;

    private BlurListener listener;

    /**
     * The value goes into the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static BlurNeonFragment newInstance(final float blur) {
        Bundle bundle = new Bundle();
        bundle.putFloat(KEY_BLUR, blur);
        BlurNeonFragment fragment = new BlurNeonFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface; the fragment looks
        // nowhere else for one.
        if (context instanceof BlurListener) listener = (BlurListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blur_neon, container, false);
        SeekBar seekBar = view.findViewById(R.id.seekBarBlurNeon);
        seekBar.setMax(MAX_BLUR);
        // Rounds to the nearest step, so a stored 12.6 shows as 13. SeekBar clamps values above
        // its max of 25.
        seekBar.setProgress(Math.round(requireArguments().getFloat(KEY_BLUR)));
        // Set after the start value, so showing it does not call back.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for drags and programmatic changes alike, since fromUser is not checked.
                // The int progress widens to float for the listener.
                listener.onBlurChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.btnFinishBlur).setOnClickListener(v -> listener.onFinishBlur());
        return view;
    }

    public interface BlurListener {
        void onBlurChanged(float blur);

        void onFinishBlur();
    }
}
