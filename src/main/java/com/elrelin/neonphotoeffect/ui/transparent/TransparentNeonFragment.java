/*
 * Shows a seek bar for neon transparency and a finish button, and forwards both to the hosting
 * context. newInstance stores the starting alpha in the fragment arguments. onAttach picks up the
 * host as a TransparentListener. onCreateView binds the views, restores the stored value, and
 * wires handlers that call that host.
 */
package com.elrelin.neonphotoeffect.ui.transparent;

import androidx.annotation.NonNull;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.neon.editor.BaseEditorFragment;

import com.elrelin.neonphotoeffect.R;

public class TransparentNeonFragment extends BaseEditorFragment {
    private static final String KEY_TRANSPARENT = "transparent_key";
    @BindView(R.id.btnFinishTransparent)
    public TextView mBtnFinishTransparent;
    @BindView(R.id.seekBarTransparentNeon)
    public SeekBar mSeekBarTransparent;

    /**
     * Assigned only in onAttach, and only when the host context implements TransparentListener.
     */
    private TransparentListener listener;

    /**
     * Create new {@link TransparentNeonFragment}
     *
     * @param transparent initial alpha value, from 0 to 255
     * @return new {@link TransparentNeonFragment}
     */
    public static TransparentNeonFragment newInstance(final int transparent) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TRANSPARENT, transparent);
        TransparentNeonFragment fragment = new TransparentNeonFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        if (context instanceof TransparentListener) listener = (TransparentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transparent_neon, container, false);
        ButterKnife.bind(this, view);
        // The maximum of 255 matches the 0 to 255 alpha range that newInstance accepts.
        mSeekBarTransparent.setMax(255);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // The fallback of 255, the seek bar's maximum, applies only when the key is absent
            // from the arguments.
            final int transparent = bundle.getInt(KEY_TRANSPARENT, 255);
            // The progress is set before the change listener is attached, so restoring the initial
            // value does not call setTransparency.
            mSeekBarTransparent.setProgress(transparent);
        }
        mSeekBarTransparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so drags and programmatic changes both reach the host. For
                // example, dragging to 128 passes 128.
                listener.setTransparency(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mBtnFinishTransparent.setOnClickListener(this::onFinishClick);
        return view;
    }

    private void onFinishClick(final View view) {
        listener.onFinishTransparent();
    }

    /**
     * The host context implements this contract to receive alpha updates and the finish signal.
     */
    public interface TransparentListener {
        void setTransparency(int progress);

        void onFinishTransparent();
    }
}
