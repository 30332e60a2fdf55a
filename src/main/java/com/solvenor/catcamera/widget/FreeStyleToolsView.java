/*
 * Shows a horizontally scrolling row of eight free-style editing buttons and turns each tap into a
 * selection. A click handler forwards to the matching public select method. That method stores the
 * tool's StickerCategoryType and then calls the listener if one is set. getType returns the stored
 * value, which is UNKNOWN until the first selection. The class has no per-button visibility
 * setters, so callers change visibility through the public fields.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.camera.AppResources;
import app.frame.picker.StickerCategoryType;

public class FreeStyleToolsView extends HorizontalScrollView {

    /**
     * Buttons from the inflated layout, public so callers can change them directly.
     */
    public ItemToolView addMoreTool;
    public ItemToolView ratioTool;
    public ItemToolView overlayTool;
    public ItemToolView backgroundTool;
    public ItemToolView stickerTool;
    public ItemToolView textTool;
    public ItemToolView borderTool;
    public ItemToolView filterTool;

    /**
     * Overwritten by every selection, including repeats, and kept even when no listener is set.
     */
    private StickerCategoryType type = StickerCategoryType.UNKNOWN;
    private OnFreeStyleToolsClickListener listener;

    public FreeStyleToolsView(Context context) {
        super(context);
        init(context);
    }

    public FreeStyleToolsView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreeStyleToolsView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor ends in init; the attribute set and style go only to the superclass.
        init(context);
    }

    private void init(Context context) {
        bindViews(inflate(context, AppResources.layout.layout_free_style_tools, this));
        // Binding has to come before listener attachment, which dereferences each field; an id
        // absent from the layout leaves a null field there.
        bindClickListeners();
    }

    private void bindViews(View view) {
        filterTool = view.findViewById(AppResources.id.filter_tool);
        addMoreTool = view.findViewById(AppResources.id.add_more_tool);
        ratioTool = view.findViewById(AppResources.id.ratio_tool);
        overlayTool = view.findViewById(AppResources.id.overlay_tool);
        backgroundTool = view.findViewById(AppResources.id.background_tool);
        stickerTool = view.findViewById(AppResources.id.sticker_tool);
        textTool = view.findViewById(AppResources.id.text_tool);
        borderTool = view.findViewById(AppResources.id.border_tool);
    }

    private void bindClickListeners() {
        // Each button gets one handler, which forwards to its select method, so a tap and a direct
        // select call take the same path.
        addMoreTool.setOnClickListener(this::onAddMoreClick);
        ratioTool.setOnClickListener(this::onRatioClick);
        overlayTool.setOnClickListener(this::onOverlayClick);
        backgroundTool.setOnClickListener(this::onBackgroundClick);
        stickerTool.setOnClickListener(this::onStickerClick);
        textTool.setOnClickListener(this::onTextClick);
        borderTool.setOnClickListener(this::onBorderClick);
        filterTool.setOnClickListener(this::onFilterClick);
    }

    private void onAddMoreClick(View v) {
        selectAddMore();
    }

    private void onRatioClick(View v) {
        selectRatio();
    }

    private void onOverlayClick(View v) {
        selectOverlay();
    }

    private void onBackgroundClick(View v)  {
        selectBackground();
    }

    private void onStickerClick(View v) {
        selectSticker();
    }

    private void onTextClick(View v) {
        selectText();
    }

    private void onBorderClick(View v) {
        selectBorder();
    }

    private void onFilterClick(View v) {
        selectFilter();
    }

    public StickerCategoryType getType() {
        return type;
    }

    /**
     * The type is stored before the callback, so a listener that calls getType sees the new
     * category.
     */
    public void selectBackground() {
        type = StickerCategoryType.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }

    public void selectBorder() {
        type = StickerCategoryType.BORDER_TYPE;
        if (listener != null) {
            listener.onBorderSelected();
        }
    }

    public void selectFilter() {
        type = StickerCategoryType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }

    public void selectOverlay() {
        type = StickerCategoryType.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlaySelected();
        }
    }

    public void selectRatio() {
        type = StickerCategoryType.RATIO_TYPE;
        if (listener != null) {
            listener.onRatioSelected();
        }
    }

    /**
     * Records ADD_MORE_TYPE, then notifies through onAddMoreSelected.
     */
    public void selectAddMore() {
        type = StickerCategoryType.ADD_MORE_TYPE;
        if (listener != null) {
            listener.onAddMoreSelected();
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

    /**
     * Replaces any earlier listener; null stops callbacks but not type updates.
     */
    public void setOnFreeStyleToolsClickListener(OnFreeStyleToolsClickListener listener) {
        this.listener = listener;
    }

    /**
     * One argument-free callback per button, fired after the type has been updated.
     */
    public interface OnFreeStyleToolsClickListener {

        void onAddMoreSelected();

        void onStickerSelected();

        void onBackgroundSelected();

        void onOverlaySelected();

        void onTextSelected();

        void onBorderSelected();

        void onRatioSelected();

        void onFilterSelected();
    }
}
