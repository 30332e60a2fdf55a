/*
 * Stand-in for the unserved library com.raed.drawingview (DrawingView), written from this app's calls.
 * Previews the bound DrawingView's current brush: a sample stroke drawn with that brush, size and
 * colour, redrawn whenever the brush settings change.
 */
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;
import com.raed.drawingview.brushes.Brushes;

public class BrushView extends View {

    private final BrushSettings.OnSettingsChangedListener settingsListener = this::invalidate;
    private final Path sample = new Path();
    private DrawingView drawingView;

    public BrushView(Context context) {
        super(context);
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Binds the preview to a drawing view's brush settings; null shows nothing. */
    public void setDrawingView(DrawingView drawingView) {
        if (this.drawingView != null) {
            this.drawingView.getBrushSettings().removeOnSettingsChangedListener(settingsListener);
        }
        this.drawingView = drawingView;
        if (drawingView != null) {
            drawingView.getBrushSettings().addOnSettingsChangedListener(settingsListener);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawingView != null) {
            drawingView.getBrushSettings().removeOnSettingsChangedListener(settingsListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawingView != null) {
            drawingView.getBrushSettings().addOnSettingsChangedListener(settingsListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawingView == null) return;
        BrushSettings settings = drawingView.getBrushSettings();
        Paint paint = DrawingView.createPaint(settings, getResources().getDisplayMetrics().density);
        if (settings.getSelectedBrush() == Brushes.ERASER) {
            // The eraser would clear nothing on an empty view: show its stroke in light grey.
            paint.setXfermode(null);
            paint.setColor(Color.LTGRAY);
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float margin = Math.min(paint.getStrokeWidth() / 2f + 2f, Math.min(w, h) / 2f);
        float left = getPaddingLeft() + margin;
        float right = getPaddingLeft() + w - margin;
        float midY = getPaddingTop() + h / 2f;
        float amp = Math.max(0f, h / 2f - margin);
        float span = right - left;
        // One S-shaped wave across the view.
        sample.reset();
        sample.moveTo(left, midY);
        sample.cubicTo(left + span / 3f, midY - amp, left + span * 2f / 3f, midY + amp, right, midY);
        canvas.drawPath(sample, paint);
    }
}
