/*
 * Stand-in for the unserved sticker-view library (com.xiaopo.flying.sticker), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The neon screen's bitmap sticker: a bitmap drawn with a tint colour, a blurred glow of that
 * colour behind it and an alpha. The empty sticker (no bitmap) marks a missing half of a pair.
 */
public class NeonSticker extends Sticker {

    /** Told when the neon screen changes the sticker's opacity or colour. */
    public interface Callback {
        void onOpacityChanged(int opacity);

        void onColorChanged(int color);
    }

    private final Bitmap bitmap;
    private final BitmapDrawable drawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Callback callback;
    private int alpha;
    private float blur;
    private int color = Color.WHITE;
    private boolean tinted;
    private Bitmap glow;
    private final int[] glowOffset = new int[2];

    public NeonSticker() {
        this.bitmap = null;
        this.drawable = null;
        this.alpha = 255;
    }

    public NeonSticker(Bitmap bitmap, int alpha, float blur, Callback callback) {
        this.bitmap = bitmap;
        this.drawable = new BitmapDrawable(null, bitmap);
        this.alpha = alpha;
        this.callback = callback;
        setBlur(blur);
    }

    public boolean isEmpty() {
        return bitmap == null;
    }

    public int getAlpha() {
        return alpha;
    }

    @Override
    public NeonSticker setAlpha(int alpha) {
        this.alpha = alpha;
        if (callback != null) callback.onOpacityChanged(alpha);
        return this;
    }

    public float getBlur() {
        return blur;
    }

    /** Glow radius in pixels; 0 draws no glow. */
    public void setBlur(float blur) {
        this.blur = blur;
        glow = null;
        if (bitmap != null && blur > 0f) {
            Paint blurPaint = new Paint();
            blurPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
            glow = bitmap.extractAlpha(blurPaint, glowOffset);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color, Callback callback) {
        this.color = color;
        this.tinted = true;
        this.callback = callback;
        if (callback != null) callback.onColorChanged(color);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bitmap == null) return;
        if (glow != null) {
            glowPaint.setColor(color);
            glowPaint.setAlpha(alpha);
            canvas.drawBitmap(glow, glowOffset[0], glowOffset[1], glowPaint);
        }
        paint.setColorFilter(tinted ? new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY) : null);
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
    }
}
