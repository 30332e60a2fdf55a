/*
 * Looks up the transparency seek bar and the finish button in the fragment's inflated view and
 * assigns them to its public fields. unbind nulls those fields again. ButterKnife.bind in the
 * fragment's onCreateView creates this binding with that view as the source.
 */
package com.elrelin.neonphotoeffect.ui.transparent;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrelin.neonphotoeffect.R;

public class TransparentNeonFragment_ViewBinding implements Unbinder {
  private TransparentNeonFragment target;

  @UiThread
  public TransparentNeonFragment_ViewBinding(TransparentNeonFragment target, View source) {
    this.target = target;

    target.mSeekBarTransparent = Utils.findRequiredViewAsType(source, R.id.seekBarTransparentNeon, "field 'mSeekBarTransparent'", SeekBar.class);
    target.mBtnFinishTransparent = Utils.findRequiredViewAsType(source, R.id.btnFinishTransparent, "field 'mBtnFinishTransparent'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    TransparentNeonFragment target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeekBarTransparent = null;
    target.mBtnFinishTransparent = null;
  }
}
