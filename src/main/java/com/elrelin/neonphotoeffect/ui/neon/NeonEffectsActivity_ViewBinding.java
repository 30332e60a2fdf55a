/*
 * Looks up each view field the neon effects activity needs by id inside a source view, checks its
 * type and stores it on the activity, then clears all of them on unbind. Both constructors fill
 * the same twelve fields, and the one-argument form searches the activity's whole window. A
 * binding can be unbound once: unbind drops its own target first, so a second call throws instead
 * of running again.
 */
package com.elrelin.neonphotoeffect.ui.neon;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.elrelin.neonphotoeffect.R;
import com.elrelin.neonphotoeffect.util.GraphicOverlay;
import com.elrelin.neonphotoeffect.view.NeonPhotoToolView;
import com.google.android.material.tabs.TabLayout;
import com.xiaopo.flying.sticker.StickerView;

public class NeonEffectsActivity_ViewBinding implements Unbinder {
    private NeonEffectsActivity target;

    @UiThread
    public NeonEffectsActivity_ViewBinding(NeonEffectsActivity target) {
        // The decor view is the root of the window, so every id in the activity's layout is
        // reachable from it; the content view must already be set or the required lookups below
        // fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NeonEffectsActivity_ViewBinding(NeonEffectsActivity target, View source) {
        this.target = target;

        // Each lookup is required: ButterKnife throws if the id is absent or the view is not of
        // the given class, and the quoted field name appears in that error.
        target.mViewPagerNeon = Utils.findRequiredViewAsType(source, R.id.viewPagerNeon, "field 'mViewPagerNeon'", ViewPager2.class);
        target.mTabLayoutNeon = Utils.findRequiredViewAsType(source, R.id.tabLayoutNeon, "field 'mTabLayoutNeon'", TabLayout.class);
        target.mToolbarNeon = Utils.findRequiredViewAsType(source, R.id.toolbarNeon, "field 'mToolbarNeon'", Toolbar.class);
        target.mImgBackGround = Utils.findRequiredViewAsType(source, R.id.imgBackGroundNeon, "field 'mImgBackGround'", ImageView.class);
        target.mStickerViewFront = Utils.findRequiredViewAsType(source, R.id.stickerViewFront, "field 'mStickerViewFront'", StickerView.class);
        target.mNeonPhotoToolView = Utils.findRequiredViewAsType(source, R.id.neonPhotoToolView, "field 'mNeonPhotoToolView'", NeonPhotoToolView.class);
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.rootViewNeon, "field 'mRootView'", ConstraintLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBarNeon, "field 'mProgressBar'", ProgressBar.class);
        target.mClContainer = Utils.findRequiredViewAsType(source, R.id.clContainer, "field 'mClContainer'", ConstraintLayout.class);
        target.graphicOverlay = Utils.findRequiredViewAsType(source, R.id.graphic_overlay, "field 'graphicOverlay'", GraphicOverlay.class);
        target.mStickerViewBack = Utils.findRequiredViewAsType(source, R.id.stickerViewBack, "field 'mStickerViewBack'", StickerView.class);
        target.mFlFeatureNeon = Utils.findRequiredViewAsType(source, R.id.flFeatureNeon, "field 'mFlFeatureNeon'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying the target to a local before nulling the field lets the rest of the method clear
        // the activity's fields while the binding itself already counts as unbound.
        NeonEffectsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field releases the activity's references to its views, so touching any of
        // them after unbind gives a null pointer.
        target.mViewPagerNeon = null;
        target.mTabLayoutNeon = null;
        target.mToolbarNeon = null;
        target.mImgBackGround = null;
        target.mStickerViewFront = null;
        target.mNeonPhotoToolView = null;
        target.mRootView = null;
        target.mProgressBar = null;
        target.mClContainer = null;
        target.graphicOverlay = null;
        target.mStickerViewBack = null;
        target.mFlFeatureNeon = null;
    }
}
