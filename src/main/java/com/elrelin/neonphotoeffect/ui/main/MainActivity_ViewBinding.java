/*
 * Binds MainActivity's four view fields and seven click methods for ButterKnife.bind(activity),
 * and undoes both in unbind. Each button view is kept in its own field so unbind can remove the
 * listener set here. Clicks reach the activity through ButterKnife's debouncing listener rather
 * than directly.
 */
package com.elrelin.neonphotoeffect.ui.main;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrelin.neonphotoeffect.R;
import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind sees null and throws.
     */
    private MainActivity mTarget;

    /**
     * Buttons bound only for clicks, held so unbind can detach their listeners.
     */
    private View mPhotoNeonView;
    private View mBodyShapeView;
    private View mPhotoCollageView;
    private View mFreeStyleView;
    private View mPhotoFrameView;
    private View mMyPhotoView;
    private View mMoreAppView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Searches from the window's decor view, so any view in the activity's content is found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        mTarget = target;

        // Throws, quoting the field name, if the id is missing or the view has another type.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawingViewMain, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'mNavigationView'", NavigationView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolBarMain, "field 'mToolbar'", Toolbar.class);
        target.mImgBackground = Utils.findRequiredViewAsType(source, R.id.imgBackgroundMain, "field 'mImgBackground'", ImageView.class);

        View view;

        // A required lookup, so a layout without btnPhotoNeon fails at bind time naming
        // onPhotoNeonClick, not at click time.
        view = Utils.findRequiredView(source, R.id.btnPhotoNeon, "method 'onPhotoNeonClick'");
        mPhotoNeonView = view;
        // DebouncingOnClickListener shares one enabled flag across all such listeners and drops
        // clicks until it re-enables on a posted main-thread task, so a fast double tap does not
        // open the picker twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPhotoNeonClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnBodyShape, "method 'onBodyShapeClick'");
        mBodyShapeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBodyShapeClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnPhotoCollage, "method 'onPhotoCollageClick'");
        mPhotoCollageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPhotoCollageClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnFreeStyle, "method 'onFreeStyleClick'");
        mFreeStyleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFreeStyleClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnPhotoFrame, "method 'onPhotoFrameClick'");
        mPhotoFrameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPhotoFrameClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnMyPhoto, "method 'onMyPhotoClick'");
        mMyPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMyPhotoClick();
            }
        });

        // Seventh and last button; any added @OnClick method needs its own field, a binding here
        // and a clear in unbind.
        view = Utils.findRequiredView(source, R.id.btnMoreApp, "method 'onMoreAppClick'");
        mMoreAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoreAppClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = mTarget;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        mTarget = null;

        // Clearing these fields drops the activity's references to its views; the listener removal
        // below drops the views' references back to the activity held through target.
        target.mDrawerLayout = null;
        target.mNavigationView = null;
        target.mToolbar = null;
        target.mImgBackground = null;

        // A null listener detaches the anonymous listener that captured target.
        mPhotoNeonView.setOnClickListener(null);
        mPhotoNeonView = null;

        mBodyShapeView.setOnClickListener(null);
        mBodyShapeView = null;

        mPhotoCollageView.setOnClickListener(null);
        mPhotoCollageView = null;

        mFreeStyleView.setOnClickListener(null);
        mFreeStyleView = null;

        mPhotoFrameView.setOnClickListener(null);
        mPhotoFrameView = null;

        mMyPhotoView.setOnClickListener(null);
        mMyPhotoView = null;

        mMoreAppView.setOnClickListener(null);
        mMoreAppView = null;
    }
}
