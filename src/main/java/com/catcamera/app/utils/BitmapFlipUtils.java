package com.catcamera.app.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Mirrored copies of a bitmap; the source is left as it is. */
public class BitmapFlipUtils {

    public static Bitmap flipHorizontal(Bitmap source) {
        return flip(source, -1f, 1f);
    }

    public static Bitmap flipVertical(Bitmap source) {
        return flip(source, 1f, -1f);
    }

    private static Bitmap flip(Bitmap source, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
