/*
 * Shows a horizontally scrolling row of nine frame-editing buttons and turns each tap into a
 * selection callback. A tap travels from a private click handler to the matching public select
 * method. That method records a StickerCategoryType and then notifies the single listener if one
 * is set. Share, feedback and the ad button record UNKNOWN, so after them getType reports no
 * category, while the editing tools record their own type. Public visibility setters show or hide
 * each button.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.camera.AppResources;
import app.frame.picker.StickerCategoryType;

public class FrameToolsView extends HorizontalScrollView {

    public ItemToolView photoFramesTool;
    public ItemToolView filterTool;
    public ItemToolView backgroundTool;
    public ItemToolView stickerTool;
    public ItemToolView textTool;
    public ItemToolView drawTool;
    public ItemToolView shareTool;
    public ItemToolView feedbackTool;
    /**
     * Bound to the remove_ad_tool id in the layout.
     */
    public ItemToolView adsTool;

    /**
     * Last recorded category; UNKNOWN at first and after any share, feedback or ads selection.
     */
    private StickerCategoryType type = StickerCategoryType.UNKNOWN;
    private OnFrameToolsClickListener listener;

    public FrameToolsView(Context context) {
        super(context);
        init(context);
    }

    public FrameToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public FrameToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All constructors share init; the XML attributes and style go only to the superclass.
        init(context);
    }

    private void init(Context context) {
        bindViews(inflate(context, AppResources.layout.layout_frame_tools, this));
        // Binding must come first, because attaching listeners dereferences every field; a missing
        // id leaves a null field and fails at that point.
        bindClickListeners();
    }

    private void bindViews(View view) {
        photoFramesTool = view.findViewById(AppResources.id.photo_frames_tool);
        filterTool = view.findViewById(AppResources.id.filter_tool);
        backgroundTool = view.findViewById(AppResources.id.background_tool);
        stickerTool = view.findViewById(AppResources.id.sticker_tool);
        drawTool = view.findViewById(AppResources.id.draw_tool);
        textTool = view.findViewById(AppResources.id.text_tool);
        shareTool = view.findViewById(AppResources.id.share_tool);
        feedbackTool = view.findViewById(AppResources.id.feedback_tool);
        adsTool = view.findViewById(AppResources.id.remove_ad_tool);
    }

    private void bindClickListeners() {
        // One handler per button, and each forwards to its select method, so code can trigger the
        // same path by calling select directly.
        photoFramesTool.setOnClickListener(this::onPhotoFramesClick);
        filterTool.setOnClickListener(this::onFilterClick);
        backgroundTool.setOnClickListener(this::onBackgroundClick);
        stickerTool.setOnClickListener(this::onStickerClick);
        drawTool.setOnClickListener(this::onDrawClick);
        textTool.setOnClickListener(this::onTextClick);
        shareTool.setOnClickListener(this::onShareClick);
        feedbackTool.setOnClickListener(this::onFeedbackClick);
        adsTool.setOnClickListener(this::onAdsClick);

    }

    private void onPhotoFramesClick(View v) {
        selectPhotoFrame();
    }

    private void onFilterClick(View v) {
        selectFilter();
    }

    private void onBackgroundClick(View v) {
        selectBackground();
    }

    private void onStickerClick(View v) {
        selectSticker();
    }

    private void onDrawClick(View v) {
        selectDraw();
    }

    private void onTextClick(View v) {
        selectText();
    }

    private void onShareClick(View v) {
        selectShare();
    }

    private void onFeedbackClick(View v) {
        selectFeedback();
    }

    private void onAdsClick(View v) {
        selectAds();
    }

    /**
     * For example, after selectSticker this returns STICKER_TYPE, and a following selectShare
     * changes it to UNKNOWN.
     */
    public StickerCategoryType getType() {
        return type;
    }

    public void selectBackground() {
        type = StickerCategoryType.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }

    public void selectDraw() {
        type = StickerCategoryType.DRAW_TYPE;
        if (listener != null) {
            listener.onDrawSelected();
        }
    }

    /**
     * Records UNKNOWN rather than keeping the previous category, so a later getType does not
     * report the tool chosen before feedback.
     */
    public void selectFeedback() {
        type = StickerCategoryType.UNKNOWN;
        if (listener != null) {
            listener.onFeedbackSelected();
        }
    }

    public void selectFilter() {
        type = StickerCategoryType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }

    /**
     * Notifies through onPhotoFrameClick, the one callback in this interface not named
     * on...Selected.
     */
    public void selectPhotoFrame() {
        type = StickerCategoryType.PHOTO_FRAME_TYPE;
        if (listener != null) {
            listener.onPhotoFrameClick();
        }
    }

    public void selectShare() {
        type = StickerCategoryType.UNKNOWN;
        if (listener != null) {
            listener.onShareSelected();
        }
    }

    public void selectSticker() {
        type = StickerCategoryType.STICKER_TYPE;
        if (listener != null) {
            listener.onStickerSelected();
        }
    }

    public void selectText() {
        type = StickerCategoryType.TEXT_TYPE;
        if (listener != null) {
            listener.onTextSelected();
        }
    }

    public void selectAds() {
        type = StickerCategoryType.UNKNOWN;
        if (listener != null) {
            listener.onAdsSelected();
        }
    }

    /**
     * Replaces any earlier listener; with null, selections still update the type.
     */
    public void setOnFrameToolsClickListener(OnFrameToolsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each setter hands a View visibility constant to one button and requests a redraw; GONE
     * removes the button from the row's layout, while INVISIBLE keeps its slot.
     */
    public void setAdsVisibility(int visibility) {
        adsTool.setVisibility(visibility);
        invalidate();
    }

    public void setBackgroundVisibility(int visibility) {
        backgroundTool.setVisibility(visibility);
        invalidate();
    }

    public void setDrawVisibility(int visibility) {
        drawTool.setVisibility(visibility);
        invalidate();
    }

    public void setFeedbackVisibility(int visibility) {
        feedbackTool.setVisibility(visibility);
        invalidate();
    }

    public void setFilterVisibility(int visibility) {
        filterTool.setVisibility(visibility);
        invalidate();
    }

    public void setPhotoFramesVisibility(int visibility) {
        photoFramesTool.setVisibility(visibility);
        invalidate();
    }

    public void setShareVisibility(int visibility) {
        shareTool.setVisibility(visibility);
        invalidate();
    }

    public void setStickerVisibility(int visibility) {
        stickerTool.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * One argument-free callback per button; each fires only after the matching select method has
     * set the type.
     */
    public interface OnFrameToolsClickListener {

        void onPhotoFrameClick();

        void onStickerSelected();

        void onTextSelected();

        void onFilterSelected();

        void onBackgroundSelected();

        void onDrawSelected();

        void onFeedbackSelected();

        void onShareSelected();

        void onAdsSelected();

    }
}
