/*
 * Binds the splash screen's progress bar into the SplashActivity field and clears that field on
 * unbind. One instance covers a single bind and unbind cycle.
 */
package com.elrelin.neonphotoeffect.ui.splash;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrelin.neonphotoeffect.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // Views are looked up from the activity window's decor view, so the activity's layout must
    // already be set. Utils.findRequiredViewAsType fails when the id is not found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mProgressBarSplash = Utils.findRequiredViewAsType(source, R.id.progressBarSplash, "field 'mProgressBarSplash'", ProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBarSplash = null;
  }
}
