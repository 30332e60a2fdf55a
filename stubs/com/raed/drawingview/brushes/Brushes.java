/*
 * Stand-in for the unserved library com.raed.drawingview (DrawingView), written from this app's calls.
 * Brush ids in the order of the app's brush list (arrays brush_names/brush_icons) and the stroke width
 * each brush spans, in dp, over the size range 0..1.
 */
package com.raed.drawingview.brushes;

public final class Brushes {
    public static final int PEN = 0;
    public static final int PENCIL = 1;
    public static final int CALLIGRAPHY = 2;
    public static final int AIR_BRUSH = 3;
    public static final int ERASER = 4;

    static final int COUNT = 5;

    /** Smallest and largest stroke width in dp of each brush, indexed by brush id. */
    public static final float[] MIN_WIDTH_DP = {2f, 1f, 4f, 10f, 6f};
    public static final float[] MAX_WIDTH_DP = {40f, 20f, 50f, 80f, 80f};

    private Brushes() {
    }
}
