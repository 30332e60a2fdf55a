/*
 * Wires the eraser fragment's layout views into its public fields and later releases them;
 * ButterKnife.bind(this, view) finds this class by the target's class name. The constructor runs
 * on the UI thread when the fragment binds its inflated view, and unbind clears the same ten
 * fields and may succeed only once.
 */
package com.elrelin.neonphotoeffect.ui.eraser;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrelin.neonphotoeffect.R;

public class EraserNeonFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment; unbind sets it to null, which is how a second unbind is detected.
     */
    private EraserNeonFragment mTarget;

    @UiThread
    public EraserNeonFragment_ViewBinding(EraserNeonFragment target, View source) {
        mTarget = target;

        // Each lookup throws an exception naming the quoted field if the layout lacks the id or
        // the view has another type, so the layout and these field declarations must change
        // together.
        target.mBtnEraser = Utils.findRequiredViewAsType(source, R.id.llEraserNeon, "field 'mBtnEraser'", LinearLayout.class);
        target.mBtnReDrawEraser = Utils.findRequiredViewAsType(source, R.id.llReDrawEraserNeon, "field 'mBtnReDrawEraser'", LinearLayout.class);
        target.mBtnUndoEraser = Utils.findRequiredViewAsType(source, R.id.btnUndoEraserNeon, "field 'mBtnUndoEraser'", TextView.class);
        target.mBtnRedoEraser = Utils.findRequiredViewAsType(source, R.id.btnRedoEraserNeon, "field 'mBtnRedoEraser'", TextView.class);
        target.mSeekBarSizeEraser = Utils.findRequiredViewAsType(source, R.id.seekBarSizeEraser, "field 'mSeekBarSizeEraser'", SeekBar.class);
        target.mSeekBarHardness = Utils.findRequiredViewAsType(source, R.id.seekBarHardness, "field 'mSeekBarHardness'", SeekBar.class);
        target.mTvSizeEraser = Utils.findRequiredViewAsType(source, R.id.tvSizeEraser, "field 'mTvSizeEraser'", TextView.class);
        target.mTvHardness = Utils.findRequiredViewAsType(source, R.id.tvHardness, "field 'mTvHardness'", TextView.class);
        target.mImgEraserNeon = Utils.findRequiredViewAsType(source, R.id.imgEraserNeon, "field 'mImgEraserNeon'", ImageView.class);
        target.mImgRedrawNeon = Utils.findRequiredViewAsType(source, R.id.imgRedrawNeon, "field 'mImgRedrawNeon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading mTarget into a local and nulling it before clearing the fields makes any
        // repeated call throw instead of clearing again.
        EraserNeonFragment target = mTarget;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        mTarget = null;

        target.mBtnEraser = null;
        target.mBtnReDrawEraser = null;
        target.mBtnUndoEraser = null;
        target.mBtnRedoEraser = null;
        target.mSeekBarSizeEraser = null;
        target.mSeekBarHardness = null;
        target.mTvSizeEraser = null;
        target.mTvHardness = null;
        target.mImgEraserNeon = null;
        target.mImgRedrawNeon = null;
    }
}
