/*
 * A LinearLayout tool bar with four text labels for neon effects, color, transparency and blur. It
 * reports taps to a single OnToolClickListener and highlights one chosen tool. Construction
 * inflates the layout into this view and wires the click handlers. Each tap goes through an
 * on-Clicked method to a notify method, which calls the listener only if one is set. Highlighting
 * is separate: setSelectTool resets every label to black and then tints the matching one with the
 * accent color.
 */
package com.elrelin.neonphotoeffect.view;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelin.neonphotoeffect.R;

public class NeonPhotoToolView extends LinearLayout {

    private TextView neonEffectsView;
    private TextView colorView;
    private TextView transparentView;
    private TextView blurView;

    private OnToolClickListener listener;

    private ToolType selectedTool = ToolType.NEON_EFFECTS;

    public NeonPhotoToolView(Context context) {
        super(context);
        initView(context);
    }

    public NeonPhotoToolView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NeonPhotoToolView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the layout's children to this view, so the
        // findViewById calls below search inside it.
        final View rootView = inflate(context, R.layout.neon_photo_tool_view, this);
        neonEffectsView = rootView.findViewById(R.id.tvNeonEffects);
        colorView = rootView.findViewById(R.id.tvColor);
        transparentView = rootView.findViewById(R.id.tvTransparent);
        blurView = rootView.findViewById(R.id.tvBlur);

        // This call must come after all four lookups, because setClickListeners dereferences each
        // label field.
        setClickListeners();
    }

    private void onNeonEffectsClicked(final View view) {
        notifyNeonEffects();
    }

    private void onColorClicked(final View view) {
        notifyColor();
    }

    private void onTransparentClicked(final View view) {
        notifyTransparent();
    }

    private void onBlurClicked(final View view) {
        notifyBlur();
    }

    /**
     * The listener is optional, so with none set a tap has no effect.
     */
    private void notifyBlur() {
        if (listener != null) listener.onBlurClick();
    }

    private void notifyColor() {
        if (listener != null) listener.onColorClick();
    }

    private void notifyNeonEffects() {
        if (listener != null) listener.onNeonEffectsClick();
    }

    private void notifyTransparent() {
        if (listener != null) listener.onTransparentClick();
    }

    private void setClickListeners() {
        neonEffectsView.setOnClickListener(this::onNeonEffectsClicked);
        colorView.setOnClickListener(this::onColorClicked);
        transparentView.setOnClickListener(this::onTransparentClicked);
        blurView.setOnClickListener(this::onBlurClicked);
    }

    /**
     * Replaces any earlier listener. Passing null turns later taps into no-ops.
     */
    public void setOnClickItemFeatureNeonListener(final OnToolClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every label and its icons are reset to black first, so at most one tool stays highlighted.
     * For example, moving from BLUR to COLOR_FILTER leaves blur black and colors only the color
     * label with the accent.
     */
    public void setSelectTool(final ToolType selectedTool) {
        neonEffectsView.setTextColor(Color.BLACK);
        colorView.setTextColor(Color.BLACK);
        transparentView.setTextColor(Color.BLACK);
        blurView.setTextColor(Color.BLACK);

        tintCompoundDrawables(neonEffectsView, Color.BLACK);
        tintCompoundDrawables(colorView, Color.BLACK);
        tintCompoundDrawables(transparentView, Color.BLACK);
        tintCompoundDrawables(blurView, Color.BLACK);
        switch (selectedTool) {
            case NEON_EFFECTS:
                neonEffectsView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                tintCompoundDrawables(neonEffectsView, ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
            case COLOR_FILTER:
                colorView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                tintCompoundDrawables(colorView, ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
            case TRANSPARENT:
                transparentView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                tintCompoundDrawables(transparentView, ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
            case BLUR:
                blurView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                tintCompoundDrawables(blurView, ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
            // NONE, and any value not listed here, leaves all four labels black after the reset.
            case NONE:
            default:
                break;
        }
    }

    /**
     * SRC_IN keeps each drawable's alpha shape but replaces its color with the given one. Empty
     * slots among the left, top, right and bottom drawables are skipped.
     */
    private void tintCompoundDrawables(TextView view, int color) {
        Drawable[] drawables = view.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Each method matches one label and is called only through the matching notify method.
     */
    public interface OnToolClickListener {
        void onNeonEffectsClick();

        void onBlurClick();

        void onTransparentClick();

        void onColorClick();
    }

    /**
     * These values are passed to setSelectTool. NONE clears the highlight from every label.
     */
    public enum ToolType {
        NEON_EFFECTS, COLOR_FILTER, TRANSPARENT, BLUR, NONE
    }
}
