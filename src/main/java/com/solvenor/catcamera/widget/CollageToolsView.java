/*
 * Shows a horizontally scrolling row of ten collage tool buttons, inflated from a layout, and
 * turns each tap into a category selection. A tap goes from the button's click handler to the
 * matching public select method. That method first records the tool's StickerCategoryType and then
 * calls the listener if one is set, so getType reports the last tool chosen even when nobody
 * listens. Callers can also invoke the select methods directly to make the same selection.
 * Visibility setters hide or show single buttons.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.camera.AppResources;
import app.frame.picker.StickerCategoryType;

public class CollageToolsView extends HorizontalScrollView {

    /**
     * Tool buttons looked up from the inflated layout; bindViews binds each one and
     * bindClickListeners gives it a click handler.
     */
    public ItemToolView layoutTool;
    public ItemToolView overlayTool;
    public ItemToolView filterTool;
    public ItemToolView backgroundTool;
    public ItemToolView shapeColorTool;
    public ItemToolView textTool;
    public ItemToolView stickerTool;
    public ItemToolView ratioTool;
    public ItemToolView borderTool;
    public ItemToolView cornerTool;

    /**
     * Last selected category; UNKNOWN until the first select call, then overwritten by each later
     * one, including repeats of the same tool.
     */
    private StickerCategoryType type = StickerCategoryType.UNKNOWN;
    /**
     * Single receiver for selections; a later set replaces it, and null silences callbacks without
     * stopping type updates.
     */
    private OnCollageToolsClickListener listener;

    public CollageToolsView(Context context) {
        super(context);
        // All three constructors end in the same init, so views built in code and from XML get the
        // same buttons and handlers; the attribute set goes only to the superclass.
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Views must be bound before listeners are attached, because bindClickListeners
        // dereferences each field; an id missing from the layout leaves its field null, and that
        // step then throws a NullPointerException.
        bindViews(inflate(context, AppResources.layout.layout_collage_tools, this));
        bindClickListeners();
    }

    private void bindViews(View view) {
        layoutTool = view.findViewById(AppResources.id.layout_tool);
        filterTool = view.findViewById(AppResources.id.filter_tool);
        overlayTool = view.findViewById(AppResources.id.overlay_tool);
        backgroundTool = view.findViewById(AppResources.id.background_tool);
        shapeColorTool = view.findViewById(AppResources.id.shape_color_tool);
        textTool = view.findViewById(AppResources.id.text_tool);
        stickerTool = view.findViewById(AppResources.id.sticker_tool);
        ratioTool = view.findViewById(AppResources.id.ratio_tool);
        borderTool = view.findViewById(AppResources.id.border_tool);
        cornerTool = view.findViewById(AppResources.id.corner_tool);
    }

    private void bindClickListeners() {
        // Each button maps to exactly one handler, and each handler forwards to one select method,
        // so a tap and a direct select call behave the same.
        layoutTool.setOnClickListener(this::onLayoutClick);
        filterTool.setOnClickListener(this::onFilterClick);
        overlayTool.setOnClickListener(this::onOverlayClick);
        backgroundTool.setOnClickListener(this::onBackgroundClick);
        shapeColorTool.setOnClickListener(this::onShapeColorClick);
        textTool.setOnClickListener(this::onTextClick);
        stickerTool.setOnClickListener(this::onStickerClick);
        ratioTool.setOnClickListener(this::onRatioClick);
        borderTool.setOnClickListener(this::onBorderClick);
        cornerTool.setOnClickListener(this::onCornerClick);
    }

    private void onLayoutClick(View v) {
        selectLayout();
    }

    private void onFilterClick(View v) {
        selectFilter();
    }

    private void onOverlayClick(View v) {
        selectOverlay();
    }

    private void onBackgroundClick(View v) {
        selectBackground();
    }

    private void onShapeColorClick(View v) {
        selectShapeColor();
    }

    private void onTextClick(View v) {
        selectText();
    }

    private void onStickerClick(View v) {
        selectSticker();
    }

    private void onRatioClick(View v) {
        selectRatio();
    }

    private void onBorderClick(View v) {
        selectBorder();
    }

    private void onCornerClick(View v) {
        selectCorner();
    }

    /**
     * Returns the category of the most recent selection, for example BORDER_TYPE after a tap on
     * the border button, or UNKNOWN before any.
     */
    public StickerCategoryType getType() {
        return type;
    }

    /**
     * The type is set before the callback, so a listener that calls getType already sees the new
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

    public void selectCorner() {
        type = StickerCategoryType.CORNER_TYPE;
        if (listener != null) {
            listener.onCornerSelected();
        }
    }

    public void selectLayout() {
        type = StickerCategoryType.LAYOUT_TYPE;
        if (listener != null) {
            listener.onLayoutSelected();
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

    public void selectShapeColor() {
        type = StickerCategoryType.SHAPE_COLOR_TYPE;
        if (listener != null) {
            listener.onShapeColorSelected();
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
     * Replaces any earlier listener; with null, taps still update the type but notify nobody.
     */
    public void setOnCollageToolsClickListener(OnCollageToolsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each visibility setter passes a View visibility constant straight to one button and then
     * requests a redraw; GONE frees the button's space in the row, while INVISIBLE keeps it.
     */
    private void setBackgroundVisibility(int visibility) {
        backgroundTool.setVisibility(visibility);
        invalidate();
    }

    public void setBorderVisibility(int visibility) {
        borderTool.setVisibility(visibility);
        invalidate();
    }

    public void setCornerVisibility(int visibility) {
        cornerTool.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayTool.setVisibility(visibility);
        invalidate();
    }

    private void setFilterVisibility(int visibility) {
        filterTool.setVisibility(visibility);
        invalidate();
    }

    public void setLayoutVisibility(int visibility) {
        layoutTool.setVisibility(visibility);
        invalidate();
    }

    public void setRatioVisibility(int visibility) {
        ratioTool.setVisibility(visibility);
        invalidate();
    }

    public void setShapeColorVisibility(int visibility) {
        shapeColorTool.setVisibility(visibility);
        invalidate();
    }

    private void setStickerVisibility(int visibility) {
        stickerTool.setVisibility(visibility);
        invalidate();
    }

    private void setTextVisibility(int visibility) {
        textTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * One callback per tool button, fired after the matching select method has updated the type;
     * none takes arguments, so the method called is what identifies the tool.
     */
    public interface OnCollageToolsClickListener {

        void onLayoutSelected();

        void onStickerSelected();

        void onBackgroundSelected();

        void onOverlaySelected();

        void onShapeColorSelected();

        void onTextSelected();

        void onBorderSelected();

        void onRatioSelected();

        void onFilterSelected();

        void onCornerSelected();
    }

}
