/*
 * Shows a horizontally scrolling row of nine buttons for editing one image and relays each tap to
 * a listener. A tap passes from a private click handler to a public select method, which only
 * forwards to the matching listener callback. Calling a select method directly therefore fires the
 * same callback as a tap. This row keeps no selected-type state, so nothing is remembered between
 * taps. Visibility setters show or hide single buttons.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.camera.AppResources;

public class ImageDetailToolsView extends HorizontalScrollView {

    /**
     * Buttons that bindViews binds from the inflated layout; public so callers can reach them.
     */
    public ItemToolView changePhotoTool;
    public ItemToolView toTopTool;
    public ItemToolView effectTool;
    public ItemToolView cropTool;
    public ItemToolView flipHorTool;
    public ItemToolView flipVerTool;
    public ItemToolView zoomInTool;
    public ItemToolView zoomOutTool;
    public ItemToolView rotateTool;

    /**
     * Null until set; while it is null, every select call does nothing.
     */
    private OnImageDetailToolsClickListener listener;

    public ImageDetailToolsView(Context context) {
        super(context);
        init(context);
    }

    public ImageDetailToolsView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageDetailToolsView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // All constructors share init; the attribute set and style go only to the superclass.
        init(context);
    }

    private void init(Context context) {
        // Views must be bound before listeners attach, because that step dereferences each field;
        // an id absent from the layout leaves a null field there.
        bindViews(inflate(context, AppResources.layout.layout_image_detail_tools, this));
        bindClickListeners();
    }

    private void bindViews(View view) {
        changePhotoTool = view.findViewById(AppResources.id.change_photo_tool);
        toTopTool = view.findViewById(AppResources.id.to_top_tool);
        effectTool = view.findViewById(AppResources.id.effect_tool);
        cropTool = view.findViewById(AppResources.id.crop_tool);
        flipHorTool = view.findViewById(AppResources.id.flip_hor_tool);
        flipVerTool = view.findViewById(AppResources.id.flip_ver_tool);
        zoomInTool = view.findViewById(AppResources.id.zoom_in_tool);
        zoomOutTool = view.findViewById(AppResources.id.zoom_out_tool);
        rotateTool = view.findViewById(AppResources.id.rotate_tool);
    }

    private void bindClickListeners() {
        // One handler per button, each forwarding to a single select method.
        changePhotoTool.setOnClickListener(this::onChangePhotoClick);
        toTopTool.setOnClickListener(this::onToTopClick);
        effectTool.setOnClickListener(this::onEffectClick);
        cropTool.setOnClickListener(this::onCropClick);
        flipHorTool.setOnClickListener(this::onFlipHorClick);
        flipVerTool.setOnClickListener(this::onFlipVerClick);
        zoomInTool.setOnClickListener(this::onZoomInClick);
        zoomOutTool.setOnClickListener(this::onZoomOutClick);
        rotateTool.setOnClickListener(this::onRotateClick);
    }

    private void onChangePhotoClick(View v) {
        selectChangePhoto();
    }

    private void onToTopClick(View v) {
        selectToTop();
    }

    private void onEffectClick(View v) {
        selectEffect();
    }

    private void onCropClick(View v) {
        selectCrop();
    }

    private void onFlipHorClick(View v) {
        selectFlipHor();
    }

    private void onFlipVerClick(View v) {
        selectFlipVer();
    }

    private void onZoomInClick(View v) {
        selectZoomIn();
    }

    private void onZoomOutClick(View v) {
        selectZoomOut();
    }

    private void onRotateClick(View v) {
        selectRotate();
    }

    /**
     * Each select method stores nothing, so with no listener it has no effect at all.
     */
    public void selectChangePhoto() {
        if (listener != null) {
            listener.onChangePhotoSelected();
        }
    }

    public void selectCrop() {
        if (listener != null) {
            listener.onCropSelected();
        }
    }

    public void selectEffect() {
        if (listener != null) {
            listener.onEffectSelected();
        }
    }

    public void selectFlipHor() {
        if (listener != null) {
            listener.onFlipHorSelected();
        }
    }

    public void selectFlipVer() {
        if (listener != null) {
            listener.onFlipVerSelected();
        }
    }

    public void selectRotate() {
        if (listener != null) {
            listener.onRotateSelected();
        }
    }

    public void selectToTop() {
        if (listener != null) {
            listener.onToTopSelected();
        }
    }

    public void selectZoomIn() {
        if (listener != null) {
            listener.onZoomInSelected();
        }
    }

    public void selectZoomOut() {
        if (listener != null) {
            listener.onZoomOutSelected();
        }
    }

    /**
     * Replaces any previous listener, and null stops callbacks.
     */
    public void setOnImageDetailToolsClickListener(OnImageDetailToolsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each setter gives a View visibility constant to one button and requests a redraw; GONE drops
     * the button from the row, while INVISIBLE keeps its space.
     */
    public void setChangePhotoVisibility(int visibility) {
        changePhotoTool.setVisibility(visibility);
        invalidate();
    }

    public void setCropVisibility(int visibility) {
        cropTool.setVisibility(visibility);
        invalidate();
    }

    public void setEffectVisibility(int visibility) {
        effectTool.setVisibility(visibility);
        invalidate();
    }

    public void setFlipHorVisibility(int visibility) {
        flipHorTool.setVisibility(visibility);
        invalidate();
    }

    public void setFlipVerVisibility(int visibility) {
        flipVerTool.setVisibility(visibility);
        invalidate();
    }

    public void setRotateVisibility(int visibility) {
        rotateTool.setVisibility(visibility);
        invalidate();
    }

    public void setToTopVisibility(int visibility) {
        toTopTool.setVisibility(visibility);
        invalidate();
    }

    public void setZoomInVisibility(int visibility) {
        zoomInTool.setVisibility(visibility);
        invalidate();
    }

    public void setZoomOutVisibility(int visibility) {
        zoomOutTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * One argument-free callback per button; the receiver tells actions apart only by which method
     * is called.
     */
    public interface OnImageDetailToolsClickListener {

        void onChangePhotoSelected();

        void onCropSelected();

        void onEffectSelected();

        void onFlipHorSelected();

        void onFlipVerSelected();

        void onRotateSelected();

        void onToTopSelected();

        void onZoomInSelected();

        void onZoomOutSelected();

    }
}
