/*
 * Builds a tool button out of a title, an icon and a background container, fills them from XML
 * attributes when the view is built, and lets callers swap the title and icon later. Every
 * constructor goes through init, which inflates the layout into this view, finds the three
 * children, reads the styled attributes and then pushes them into the children. setTitle and
 * setSrc update both the stored field and the visible child.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.camera.AppResources;

public class ItemToolView extends ConstraintLayout {
    public TextView titleView;
    public ImageView iconView;
    public ConstraintLayout backgroundLayout;
    private int iconResId;
    private String title;
    private int backgroundColor;

    public ItemToolView(Context context) {
        super(context);
        init(context, null);
    }

    public ItemToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ItemToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Views must be bound before applyViewState, which dereferences all three children; with null
     * attrs (the one-argument constructor) each read falls back to the default passed here.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        View rootView = ViewGroup.inflate(context, AppResources.LayoutIds.item_tool_view, this);
        bindViews(rootView);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.ItemToolView);
        title = a.getString(AppResources.StyleableIds.ItemToolView_title);
        // A result of 0 means no src attribute, which applyViewState treats as "keep the layout's
        // own image".
        iconResId = a.getResourceId(AppResources.StyleableIds.ItemToolView_src, 0);
        backgroundColor = a.getColor(AppResources.StyleableIds.ItemToolView_backgroundColor, context.getResources().getColor(android.R.color.transparent));
        a.recycle();
        applyViewState();
    }

    private void bindViews(View rootView) {
        titleView = rootView.findViewById(AppResources.ViewIds.item_title);
        iconView = rootView.findViewById(AppResources.ViewIds.item_icon);
        backgroundLayout = rootView.findViewById(AppResources.ViewIds.item_layout);
    }

    private void applyViewState() {
        titleView.setText(title);
        // Skipping 0 leaves whatever image the inflated layout already shows instead of clearing
        // it.
        if (iconResId != 0) iconView.setImageResource(iconResId);
        backgroundLayout.setBackgroundColor(backgroundColor);
    }

    /**
     * Reads the text from the view rather than the title field, so it also reflects text set
     * directly on the public titleView.
     */
    public String getTitleItem() {
        return titleView.getText().toString();
    }

    public void setSrc(@DrawableRes int resId) {
        iconResId = resId;
        iconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }
}
