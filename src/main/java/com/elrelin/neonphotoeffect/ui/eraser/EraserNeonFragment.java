/*
 * Hosts the eraser panel of the neon editor: two mode buttons, undo and redo buttons, and size and
 * hardness seek bars, all reported to the host through Callback. The host supplies the starting
 * size and hardness through newInstance. onCreateView binds the views, and initViews then applies
 * those values, attaches listeners and announces ERASE as the starting mode. Mode clicks update
 * mMode, restyle both mode icons and notify the host. The host pushes undo and redo counts back
 * through the two update methods, which swap the button icons.
 */
package com.elrelin.neonphotoeffect.ui.eraser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.eraser.model.EraserMode;
import app.neon.editor.BaseEditorFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrelin.neonphotoeffect.R;

public class EraserNeonFragment extends BaseEditorFragment {
    private static final String ARG_ERASER_SIZE = "eraser_size";
    private static final String ARG_HARDNESS = "hardness";

    @BindView(R.id.llEraserNeon)
    public LinearLayout mBtnEraser;
    @BindView(R.id.llReDrawEraserNeon)
    public LinearLayout mBtnReDrawEraser;
    @BindView(R.id.btnUndoEraserNeon)
    public TextView mBtnUndoEraser;
    @BindView(R.id.btnRedoEraserNeon)
    public TextView mBtnRedoEraser;

    @BindView(R.id.seekBarSizeEraser)
    public SeekBar mSeekBarSizeEraser;
    @BindView(R.id.seekBarHardness)
    public SeekBar mSeekBarHardness;
    @BindView(R.id.tvSizeEraser)
    public TextView mTvSizeEraser;
    @BindView(R.id.tvHardness)
    public TextView mTvHardness;

    @BindView(R.id.imgEraserNeon)
    public ImageView mImgEraserNeon;
    @BindView(R.id.imgRedrawNeon)
    public ImageView mImgRedrawNeon;

    /**
     * Host activity, taken in onAttach only when it implements Callback; every slider move, mode
     * switch, undo and redo goes through it, so the hosting activity is expected to implement
     * Callback.
     */
    private Callback mListener;
    /**
     * Currently selected mode; updateModeViews styles only ERASE and REDRAW and leaves both icons
     * untouched for any other value.
     */
    private EraserMode mMode;

    /**
     * Stores the starting size and hardness in the fragment arguments, which the framework keeps
     * across recreation; initViews reads them back and uses 0 for both when no arguments are set.
     */
    public static EraserNeonFragment newInstance(int eraseSize, int hardness) {
        EraserNeonFragment fragment = new EraserNeonFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ERASER_SIZE, eraseSize);
        args.putInt(ARG_HARDNESS, hardness);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            mListener = (Callback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eraser_neon, container, false);
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }


    private void initViews() {

        mBtnEraser.setOnClickListener(this::onEraseClick);
        mBtnReDrawEraser.setOnClickListener(this::onRedrawClick);

        mBtnUndoEraser.setOnClickListener(this::onUndoClick);
        mBtnRedoEraser.setOnClickListener(this::onRedoClick);

        int eraserSize = 0;
        int hardness = 0;
        if (getArguments() != null) {
            eraserSize = getArguments().getInt(ARG_ERASER_SIZE);
            hardness = getArguments().getInt(ARG_HARDNESS);
        }
        // The seek bar shows the eraser size offset by 70
        mSeekBarSizeEraser.setMax(100);
        // Example: newInstance(100, 40) gives progress 30 and the label "30"; with a max of 100
        // the bar covers eraser sizes 70 to 170.
        mSeekBarSizeEraser.setProgress(eraserSize - 70);
        mSeekBarHardness.setMax(100);
        mSeekBarHardness.setProgress(hardness);
        mTvSizeEraser.setText(String.valueOf(eraserSize - 70));
        mTvHardness.setText(String.valueOf(hardness));

        // Listeners are attached only after the initial setProgress calls, so those starting
        // values are not sent back to the host; after this every change is reported, whether it
        // comes from the user or from code.
        mSeekBarSizeEraser.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvSizeEraser.setText(String.valueOf(progress));
                // Adds the 70 back, so progress 50 reports size 120.
                mListener.onSizeChanged(progress + 70);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBarHardness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvHardness.setText(String.valueOf(progress));
                // Hardness is reported as the raw progress, 0 to 100, with no offset.
                mListener.onHardnessChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Runs on every onCreateView, so a recreated view starts in ERASE again and the host is
        // told through onModeChanged.
        mMode = EraserMode.ERASE;
        updateModeViews();
        mListener.onModeChanged(mMode);

    }

    // --- Event handlers ---

    private void onEraseClick(View v) {
        switchToErase();
    }

    private void onRedrawClick(View v) {
        switchToRedraw();
    }

    private void onUndoClick(View v) {
        dispatchUndo();
    }

    private void onRedoClick(View v) {
        dispatchRedo();
    }

    /**
     * Sets both image views on each call, giving the chosen mode the selected background and icon
     * and the other mode the plain ones, so two modes never appear selected together.
     */
    private void updateModeViews() {
        if (mMode == EraserMode.ERASE) {
            mImgEraserNeon.setBackground(getResources().getDrawable(R.drawable.bg_btn_eraser_neon_select));
            mImgRedrawNeon.setBackground(getResources().getDrawable(R.drawable.bg_btn_eraser_neon));

            mImgEraserNeon.setImageResource(R.drawable.ic_eraser_select);
            mImgRedrawNeon.setImageResource(R.drawable.ic_pencil);
        } else if (mMode == EraserMode.REDRAW) {
            mImgEraserNeon.setBackground(getResources().getDrawable(R.drawable.bg_btn_eraser_neon));
            mImgRedrawNeon.setBackground(getResources().getDrawable(R.drawable.bg_btn_eraser_neon_select));

            mImgEraserNeon.setImageResource(R.drawable.ic_eraser);
            mImgRedrawNeon.setImageResource(R.drawable.ic_pencil_select);
        }
    }

    /**
     * Picking erase reports through onEraseSelected, while the starting mode and redraw go through
     * onModeChanged, so a host tracking the mode receives ERASE from both callbacks.
     */
    private void switchToErase() {
        mMode = EraserMode.ERASE;
        updateModeViews();
        mListener.onEraseSelected(mMode);
    }

    private void switchToRedraw() {
        mMode = EraserMode.REDRAW;
        updateModeViews();
        mListener.onModeChanged(mMode);
    }

    private void dispatchRedo() {
        mListener.onRedo();
    }

    private void dispatchUndo() {
        mListener.onUndo();
    }

    /**
     * A count of 0 shows the no-redo icon at the right of the text; any other count, negative
     * included, shows the normal redo icon; the zeros clear the other three sides.
     */
    public void updateRedoButton(int redoCount) {
        if (redoCount == 0) {
            mBtnRedoEraser.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_no_redo, 0);

        } else {
            mBtnRedoEraser.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_redo, 0);

        }
    }

    /**
     * Same rule as updateRedoButton, with the icon on the left of the undo text.
     */
    public void updateUndoButton(int undoCount) {
        if (undoCount == 0) {
            mBtnUndoEraser.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_no_undo, 0, 0, 0);

        } else {
            mBtnUndoEraser.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_undo, 0, 0, 0);
        }
    }

    /**
     * Size arrives already shifted back to the eraser size (progress plus 70), and hardness as 0
     * to 100.
     */
    public interface Callback {
        void onSizeChanged(int size);
        void onHardnessChanged(int hardness);
        void onEraseSelected(EraserMode mode);
        void onModeChanged(EraserMode mode);
        void onUndo();
        void onRedo();
    }
}
