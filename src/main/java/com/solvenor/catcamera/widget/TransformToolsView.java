/*
 * Shows a horizontal strip of four transform buttons and maps each click to one EditMode passed to
 * a single optional listener. The button views are not kept; init inflates the layout and wires
 * each button's click handler once. Apart from the listener, the view holds no state, so repeated
 * clicks send the same mode each time.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.camera.AppResources;
import photo.edit.EditMode;

public class TransformToolsView extends HorizontalScrollView {
    public interface OnTransformToolsViewClickListener {
        /**
         * Receives CROP, FLIP_HORIZONTAL, FLIP_VERTICAL or ROTATE depending on the button.
         */
        void onToolSelected(EditMode editMode);
    }

    /**
     * Null until set; clicks before that are dropped.
     */
    private OnTransformToolsViewClickListener listener;

    public TransformToolsView(Context context) {
        super(context);
        init(context);
    }

    public TransformToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TransformToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = HorizontalScrollView.inflate(context, AppResources.LayoutIds.transform_tools_view, this);
        setListeners(rootView);
    }

    /**
     * Each id must exist in the inflated layout, otherwise findViewById returns null and
     * setOnClickListener throws.
     */
    private void setListeners(View rootView) {
        rootView.findViewById(AppResources.ViewIds.tool_crop).setOnClickListener(this::onCropClicked);
        rootView.findViewById(AppResources.ViewIds.tool_flip_horizontal).setOnClickListener(this::onFlipHorizontalClicked);
        rootView.findViewById(AppResources.ViewIds.tool_flip_vertical).setOnClickListener(this::onFlipVerticalClicked);
        rootView.findViewById(AppResources.ViewIds.tool_rotate).setOnClickListener(this::onRotateClicked);
    }

    /**
     * Public and ignores its argument, so callers can trigger a tool directly with any view or
     * null.
     */
    public void onCropClicked(View view) {
        if (listener != null) {
            listener.onToolSelected(EditMode.CROP);
        }
    }

    public void onFlipHorizontalClicked(View view) {
        if (listener != null) {
            listener.onToolSelected(EditMode.FLIP_HORIZONTAL);
        }
    }

    public void onFlipVerticalClicked(View view) {
        if (listener != null) {
            listener.onToolSelected(EditMode.FLIP_VERTICAL);
        }
    }

    public void onRotateClicked(View view) {
        if (listener != null) {
            listener.onToolSelected(EditMode.ROTATE);
        }
    }

    public void setOnTransformToolsViewClickListener(OnTransformToolsViewClickListener listener) {
        this.listener = listener;
    }
}
