/*
 * Shows a horizontal strip of photo-editor tool buttons and turns clicks into callbacks on one
 * optional listener. Each click handler calls a public select method, which records the chosen
 * category in type and then notifies the listener, so the same selection can also be triggered
 * from code. The fit button is a toggle instead: it flips fitChecked, reports the new state and
 * swaps the button's title and icon. init inflates the layout, binds the button fields and only
 * then attaches click handlers, since the handlers are set on those fields. The public visibility
 * setters let a host hide tools it does not support.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.camera.AppResources;
import app.frame.picker.StickerCategoryType;

public class PhotoEditorToolsView extends HorizontalScrollView {
    /**
     * Each select method triggers exactly one of these callbacks; onFitToggled receives the state
     * after the flip.
     */
    public interface OnPhotoEditorToolsClickListener {

        void onBrushSelected();

        void onTransformSelected();

        void onManStickerSelected();

        void onTextSelected();

        void onStickerSelected();

        void onWomenStickerSelected();

        void onOverlaySelected();

        void onFilterSelected();

        void onFitToggled(boolean checked);
    }

    public ItemToolView brushButton;
    public ItemToolView textButton;
    public ItemToolView overlayButton;
    public ItemToolView womenStickerButton;
    public ItemToolView manStickerButton;
    public ItemToolView transformButton;
    public ItemToolView stickerButton;
    public ItemToolView fitButton;
    public ItemToolView filterButton;


    /**
     * Stays null until a listener is registered; every callback site checks for null, so earlier
     * clicks still update type and fitChecked.
     */
    private OnPhotoEditorToolsClickListener listener;

    /**
     * The last selected tool category, UNKNOWN until the first select call; toggling fit leaves it
     * unchanged.
     */
    private StickerCategoryType type = StickerCategoryType.UNKNOWN;

    /**
     * Starts true, so the first toggle reports false; the button's first look comes from the
     * inflated layout, not from this field.
     */
    private boolean fitChecked = true;

    public PhotoEditorToolsView(Context context) {
        super(context);
        init(context);
    }

    public PhotoEditorToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoEditorToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Relies on bindViews having filled every button field first.
     */
    private void bindClickListeners() {
        fitButton.setOnClickListener(this::onFitClicked);
        brushButton.setOnClickListener(this::onBrushClicked);
        textButton.setOnClickListener(this::onTextClicked);
        overlayButton.setOnClickListener(this::onOverlayClicked);
        filterButton.setOnClickListener(this::onFilterClicked);
        transformButton.setOnClickListener(this::onTransformClicked);
        stickerButton.setOnClickListener(this::onStickerClicked);
        manStickerButton.setOnClickListener(this::onManStickerClicked);
        womenStickerButton.setOnClickListener(this::onWomenStickerClicked);
    }

    private void init(Context context) {
        View rootView = HorizontalScrollView.inflate(context, AppResources.LayoutIds.photo_editor_tools_view, this);
        bindViews(rootView);
        bindClickListeners();
    }

    private void bindViews(View rootView) {
        fitButton = rootView.findViewById(AppResources.ViewIds.tool_fit);
        brushButton = rootView.findViewById(AppResources.ViewIds.tool_brush);
        textButton = rootView.findViewById(AppResources.ViewIds.tool_text);
        overlayButton = rootView.findViewById(AppResources.ViewIds.tool_overlay);
        filterButton = rootView.findViewById(AppResources.ViewIds.tool_filter);
        transformButton = rootView.findViewById(AppResources.ViewIds.tool_transform);
        stickerButton = rootView.findViewById(AppResources.ViewIds.tool_sticker);
        manStickerButton = rootView.findViewById(AppResources.ViewIds.tool_man_sticker);
        womenStickerButton = rootView.findViewById(AppResources.ViewIds.tool_women_sticker);
    }

    /**
     * These private handlers only adapt the View.OnClickListener signature to the public select
     * and toggle methods.
     */
    private void onFitClicked(View view) {
        toggleFit();
    }

    private void onBrushClicked(View view) {
        selectBrush();
    }

    private void onTextClicked(View view) {
        selectText();
    }

    private void onOverlayClicked(View view) {
        selectOverlay();
    }

    private void onFilterClicked(View view) {
        selectFilter();
    }

    private void onTransformClicked(View view) {
        selectTransform();
    }

    private void onStickerClicked(View view) {
        selectSticker();
    }

    private void onManStickerClicked(View view) {
        selectManSticker();
    }

    private void onWomenStickerClicked(View view) {
        selectWomenSticker();
    }

    private void setFilterVisibility(int visibility) {
        filterButton.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayButton.setVisibility(visibility);
        invalidate();
    }

    /**
     * type is set before the listener runs, so a listener calling getType already sees the new
     * category.
     */
    public void selectText() {
        type = StickerCategoryType.TEXT_TYPE;
        if (listener != null) {
            listener.onTextSelected();
        }
    }

    public void selectTransform() {
        type = StickerCategoryType.TRANSFORM_TYPE;
        if (listener != null) {
            listener.onTransformSelected();
        }
    }

    public void selectWomenSticker() {
        type = StickerCategoryType.WOMEN_STICKER_TYPE;
        if (listener != null) {
            listener.onWomenStickerSelected();
        }
    }

    public StickerCategoryType getType() {
        return type;
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, then requests a redraw.
     */
    public void setBrushVisibility(int visibility) {
        brushButton.setVisibility(visibility);
        invalidate();
    }

    public void setFitVisibility(int visibility) {
        fitButton.setVisibility(visibility);
        invalidate();
    }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setOnPhotoEditorToolsClickListener(OnPhotoEditorToolsClickListener photoToolsViewClickListener) {
        this.listener = photoToolsViewClickListener;
    }

    public void setStickerVisibility(int visibility) {
        stickerButton.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textButton.setVisibility(visibility);
        invalidate();
    }

    public void setTransformVisibility(int visibility) {
        transformButton.setVisibility(visibility);
        invalidate();
    }

    public void selectBrush() {
        type = StickerCategoryType.BRUSH_TYPE;
        if (listener != null) {
            listener.onBrushSelected();
        }
    }

    public void selectFilter() {
        type = StickerCategoryType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }

    /**
     * Example: from the initial true, a click sets false, the listener gets false, then the button
     * shows the unchecked title and icon; a second click restores the checked pair. The listener
     * is called before the button's title and icon change.
     */
    public void toggleFit() {
        fitChecked = !fitChecked;
        if (listener != null) {
            listener.onFitToggled(fitChecked);
        }
        if (fitChecked) {
            fitButton.setTitle(getContext().getResources().getString(AppResources.StringIds.fit_checked_title));
            fitButton.setSrc(AppResources.DrawableIds.ic_fit_checked);
        } else {
            fitButton.setTitle(getContext().getResources().getString(AppResources.StringIds.fit_unchecked_title));
            fitButton.setSrc(AppResources.DrawableIds.ic_fit_unchecked);
        }
    }

    public void selectManSticker() {
        type = StickerCategoryType.MAN_STICKER_TYPE;
        if (listener != null) {
            listener.onManStickerSelected();
        }
    }

    public void selectOverlay() {
        type = StickerCategoryType.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlaySelected();
        }
    }

    public void selectSticker() {
        type = StickerCategoryType.STICKER_TYPE;
        if (listener != null) {
            listener.onStickerSelected();
        }
    }
}
