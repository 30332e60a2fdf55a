/*
 * Stand-in for the unserved library com.raed.drawingview (DrawingView), written from this app's calls.
 * The brush settings the brush panel edits: the selected brush (Brushes ids), a size in 0..1 kept per
 * brush, and one colour shared by all brushes.
 */
package com.raed.drawingview.brushes;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BrushSettings {

    /** Told whenever the brush, its size or the colour changes (the brush preview listens). */
    public interface OnSettingsChangedListener {
        void onSettingsChanged();
    }

    private final float[] sizes = {0.3f, 0.3f, 0.3f, 0.3f, 0.3f};
    private final List<OnSettingsChangedListener> listeners = new ArrayList<>();
    private int selectedBrush = Brushes.PEN;
    private int color = Color.BLACK;

    public int getSelectedBrush() {
        return selectedBrush;
    }

    public void setSelectedBrush(int brush) {
        if (brush < 0 || brush >= Brushes.COUNT) {
            throw new IllegalArgumentException("Unknown brush id " + brush);
        }
        selectedBrush = brush;
        notifyChanged();
    }

    /** The selected brush's size, 0..1. */
    public float getSelectedBrushSize() {
        return sizes[selectedBrush];
    }

    /** Sets the selected brush's size; the range is 0..1, and values outside it are held to it. */
    public void setSelectedBrushSize(float size) {
        sizes[selectedBrush] = Math.max(0f, Math.min(1f, size));
        notifyChanged();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        notifyChanged();
    }

    /** The selected brush's stroke width in pixels for the given display density. */
    public float getSelectedBrushWidth(float density) {
        float min = Brushes.MIN_WIDTH_DP[selectedBrush];
        float max = Brushes.MAX_WIDTH_DP[selectedBrush];
        return (min + sizes[selectedBrush] * (max - min)) * density;
    }

    public void addOnSettingsChangedListener(OnSettingsChangedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnSettingsChangedListener(OnSettingsChangedListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        for (OnSettingsChangedListener listener : new ArrayList<>(listeners)) {
            listener.onSettingsChanged();
        }
    }
}
