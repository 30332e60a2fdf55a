/*
 * Stand-in for the unserved colour picker library (com.flask.colorpicker), written from this app's
 * calls. A grid of colour swatches, density hues across, from light tints through full colours to
 * dark shades, and a grey row; a strip on top shows the colour chosen, which a tap on a swatch sets.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER
    }

    /** Saturation and value of each hue row, from light tints to dark shades. */
    private static final float[][] ROWS = {
            {0.25f, 1f}, {0.5f, 1f}, {0.75f, 1f}, {1f, 1f}, {1f, 0.75f}, {1f, 0.5f}};

    private final Paint swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Number of hues across; at least 2. */
    public void setDensity(int density) {
        // Here density is the number of swatches in each row, never below 2; in the library it
        // sets how many circles the colour wheel is drawn with.
        this.density = Math.max(2, density);
        requestLayout();
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        // The type is stored but never read, so FLOWER and any other value draw the same swatch
        // grid; the library chooses its wheel renderer from this type.
        this.wheelType = wheelType;
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** The swatch colour at a row and column of the grid; the last row is the grey ramp. */
    private int colorAt(int row, int column) {
        if (row == ROWS.length) {
            int grey = Math.round(255f * (density - 1 - column) / (density - 1));
            return Color.rgb(grey, grey, grey);
        }
        float hue = 360f * column / density;
        return Color.HSVToColor(new float[]{hue, ROWS[row][0], ROWS[row][1]});
    }

    private int rowCount() {
        return ROWS.length + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(32 * getResources().getDisplayMetrics().density * density);
        }
        float cell = (width - getPaddingLeft() - getPaddingRight()) / (float) density;
        // The chosen colour's strip takes one row above the grid.
        int height = Math.round(cell * (rowCount() + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        swatchPaint.setColor(selectedColor);
        canvas.drawRoundRect(left + cell * 0.1f, top + cell * 0.1f, left + cell * density - cell * 0.1f,
                top + cell * 0.9f, cell * 0.3f, cell * 0.3f, swatchPaint);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(left + cell * 0.1f, top + cell * 0.1f, left + cell * density - cell * 0.1f,
                top + cell * 0.9f, cell * 0.3f, cell * 0.3f, ringPaint);
        float radius = cell * 0.4f;
        for (int row = 0; row < rowCount(); row++) {
            for (int column = 0; column < density; column++) {
                int color = colorAt(row, column);
                float cx = left + cell * column + cell / 2f;
                float cy = top + cell * (row + 1) + cell / 2f;
                swatchPaint.setColor(color);
                canvas.drawCircle(cx, cy, radius, swatchPaint);
                if (color == selectedColor) {
                    ringPaint.setColor(Color.DKGRAY);
                    canvas.drawCircle(cx, cy, radius, ringPaint);
                    ringPaint.setColor(Color.WHITE);
                    canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth(), ringPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) density;
        if (cell <= 0) return false;
        int column = (int) ((event.getX() - getPaddingLeft()) / cell);
        int row = (int) ((event.getY() - getPaddingTop()) / cell) - 1;
        boolean onSwatch = column >= 0 && column < density && row >= 0 && row < rowCount();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) return onSwatch;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onSwatch) {
            selectedColor = colorAt(row, column);
            invalidate();
        }
        return true;
    }
}
