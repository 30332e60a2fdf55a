/*
 * Stand-in for org.wysaid android-gpuimage-plus (CGE), a native GL filter engine that no registry
 * serves here. Written from this app's calls: LoadImageCallback, setLoadImageCallback,
 * filterImage_MultipleEffects.
 *
 * Plain stand-in, not a renderer: filter configs are not run; a filter call hands back a same-size
 * copy of the input bitmap. The load-image callback is kept but never asked for an image.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {
    private static LoadImageCallback loadImageCallback;
    private static Object loadImageCallbackArg;

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        loadImageCallbackArg = arg;
    }

    public static Bitmap filterImage_MultipleEffects(Bitmap bmp, String config, float intensity) {
        return bmp.copy(Bitmap.Config.ARGB_8888, true);
    }
}
