/*
 * Stand-in for the unserved puzzle/collage-view library (com.xiaopo.flying.puzzle), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;

/**
 * One image of a PuzzleView, shown in the layout's area of index area. Besides the bitmap it keeps
 * how the user has changed it: mirrored, rotated, zoomed (1 = centre-crop that just covers the
 * area) and moved inside its area.
 */
public class PuzzlePiece {

    Bitmap bitmap;
    String path;
    int area;
    boolean flipHorizontal;
    boolean flipVertical;
    float rotation;
    float zoom = 1f;
    float offsetX;
    float offsetY;

    PuzzlePiece(Bitmap bitmap, String path, int area) {
        this.bitmap = bitmap;
        this.path = path;
        this.area = area;
    }

    void resetTransform() {
        flipHorizontal = false;
        flipVertical = false;
        rotation = 0f;
        zoom = 1f;
        offsetX = 0f;
        offsetY = 0f;
    }
}
