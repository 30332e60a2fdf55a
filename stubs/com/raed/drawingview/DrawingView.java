/*
 * Stand-in for the unserved library com.raed.drawingview (DrawingView), written from this app's calls.
 * A transparent layer that draws brush strokes from touch with its BrushSettings' brush, size and
 * colour. The eraser clears earlier strokes. setDispatch(false) lets touches pass through; with
 * undo and redo off, finished strokes are flattened into one bitmap, out of undo's reach.
 */
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;
import com.raed.drawingview.brushes.Brushes;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View {

    /** Told after each finished stroke. */
    public interface OnDrawListener {
        void onDraw();
    }

    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final BrushSettings brushSettings = new BrushSettings();
    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap flattened;
    private Stroke current;
    private float lastX;
    private float lastY;
    private boolean dispatch = true;
    private boolean undoAndRedoEnabled;
    private OnDrawListener onDrawListener;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrushSettings getBrushSettings() {
        return brushSettings;
    }

    /** With false the view takes no touches, so they reach the views below it. */
    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
        if (!dispatch) finishStroke();
    }

    /** While on, finished strokes are kept one by one; turning it off flattens them. */
    public void setUndoAndRedoEnable(boolean enabled) {
        undoAndRedoEnabled = enabled;
        if (!enabled && flattened != null) {
            Canvas canvas = new Canvas(flattened);
            for (Stroke stroke : strokes) canvas.drawPath(stroke.path, stroke.paint);
            strokes.clear();
        }
    }

    /** Drops the last stroke kept since undo and redo were turned on. */
    public void undo() {
        // Dropped strokes are not kept, so nothing can be redone; the real DrawingView also has
        // redo.
        strokes.remove(strokes.size() - 1);
        invalidate();
    }

    public boolean isUndoStackEmpty() {
        return strokes.isEmpty();
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    /** A paint for the given settings' selected brush, size and colour. */
    static Paint createPaint(BrushSettings settings, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float width = settings.getSelectedBrushWidth(density);
        paint.setStrokeWidth(width);
        paint.setColor(settings.getColor());
        switch (settings.getSelectedBrush()) {
            case Brushes.PENCIL:
                paint.setAlpha(Color.alpha(settings.getColor()) * 3 / 5);
                break;
            case Brushes.CALLIGRAPHY:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setStrokeJoin(Paint.Join.BEVEL);
                break;
            case Brushes.AIR_BRUSH:
                paint.setMaskFilter(new BlurMaskFilter(width / 2f, BlurMaskFilter.Blur.NORMAL));
                paint.setAlpha(Color.alpha(settings.getColor()) / 2);
                break;
            case Brushes.ERASER:
                paint.setColor(Color.BLACK);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            default:
                break;
        }
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (flattened != null) {
            new Canvas(resized).drawBitmap(flattened, 0, 0, bitmapPaint);
            flattened.recycle();
        }
        flattened = resized;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dispatch) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                current = new Stroke(createPaint(brushSettings, getResources().getDisplayMetrics().density));
                current.path.moveTo(x, y);
                // A dot for a tap without movement.
                current.path.lineTo(x + 0.1f, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) return false;
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (current == null) return false;
                lineTo(x, y);
                finishStroke();
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishStroke();
                return true;
            default:
                return current != null;
        }
    }

    private void lineTo(float x, float y) {
        current.path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
        lastX = x;
        lastY = y;
    }

    private void finishStroke() {
        if (current == null) return;
        current.path.lineTo(lastX, lastY);
        if (undoAndRedoEnabled || flattened == null) {
            strokes.add(current);
        } else {
            new Canvas(flattened).drawPath(current.path, current.paint);
        }
        current = null;
        invalidate();
        if (onDrawListener != null) onDrawListener.onDraw();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes go on a layer of their own, so the eraser clears strokes and not what lies below.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        if (flattened != null) canvas.drawBitmap(flattened, 0, 0, bitmapPaint);
        for (Stroke stroke : strokes) canvas.drawPath(stroke.path, stroke.paint);
        if (current != null) canvas.drawPath(current.path, current.paint);
        canvas.restoreToCount(save);
    }
}
