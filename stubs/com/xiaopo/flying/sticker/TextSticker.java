/*
 * Stand-in for the unserved sticker-view library (com.xiaopo.flying.sticker), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker showing text on a background colour. The text keeps a fixed size; resizeText() fits
 * the sticker's box to the text, keeping the box's centre where it was.
 */
public class TextSticker extends Sticker {

    private static final float TEXT_SIZE_SP = 32f;
    private static final float PADDING_DP = 8f;

    private final TextPaint textPaint = new TextPaint();
    private final ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
    private final float padding;

    private String text = "";
    private int textColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private Typeface typeface = Typeface.DEFAULT;
    private int typefaceStyle = Typeface.NORMAL;
    private int textFlag = 0;
    private int alpha = 255;

    private int width;
    private int height;
    private StaticLayout staticLayout;

    public TextSticker(Context context) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        resizeText();
    }

    public String getText() {
        return text;
    }

    public TextSticker setText(String text) {
        this.text = text;
        staticLayout = null;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public TextSticker setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public TextSticker setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        staticLayout = null;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        this.typeface = typeface;
        staticLayout = null;
        return this;
    }

    /** Typeface style bits (Typeface.BOLD, Typeface.ITALIC). */
    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public TextSticker setTypefaceStyle(int style) {
        this.typefaceStyle = style;
        staticLayout = null;
        return this;
    }

    /** Paint flags added to the text paint (underline, strike-through, fake bold ...). */
    public int getTextFlag() {
        return textFlag;
    }

    public TextSticker setTextFlag(int flags) {
        this.textFlag = flags;
        staticLayout = null;
        return this;
    }

    @Override
    public Drawable getDrawable() {
        return background;
    }

    @Override
    public TextSticker setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    private void updatePaint() {
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | textFlag);
        textPaint.setTypeface(Typeface.create(typeface, typefaceStyle));
        textPaint.setColor(textColor);
    }

    private StaticLayout buildLayout(int textWidth) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(textWidth, 1))
                .setAlignment(alignment)
                .build();
    }

    /** Fits the box to the text as it is now styled, about the box's current centre. */
    public TextSticker resizeText() {
        // The library's resizeText keeps the box fixed and shrinks the text size to fit inside it,
        // while this stub keeps the text size fixed and moves and resizes the box around the text.
        updatePaint();
        int textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(text, textPaint));
        staticLayout = buildLayout(textWidth);
        int newWidth = textWidth + Math.round(2 * padding);
        int newHeight = staticLayout.getHeight() + Math.round(2 * padding);
        if (width > 0 && height > 0) {
            getMatrix().preTranslate((width - newWidth) / 2f, (height - newHeight) / 2f);
        }
        width = newWidth;
        height = newHeight;
        return this;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        updatePaint();
        if (staticLayout == null) {
            staticLayout = buildLayout(width - Math.round(2 * padding));
        }
        background.setColor(backgroundColor);
        background.setBounds(0, 0, width, height);
        background.setAlpha(alpha);
        background.draw(canvas);
        textPaint.setAlpha(Color.alpha(textColor) * alpha / 255);
        canvas.save();
        canvas.translate(padding, padding);
        staticLayout.draw(canvas);
        canvas.restore();
    }
}
