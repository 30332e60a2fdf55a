/*
 * Stand-in for org.wysaid android-gpuimage-plus's ImageGLSurfaceView (a GLSurfaceView running CGE
 * filters), which no registry serves here. Written from this app's calls.
 *
 * Plain stand-in, not a renderer: an ImageView that shows, fitted, (a copy of) the bitmap it was
 * given and hands a copy of it back as the result (filter configs and intensity are kept, not run).
 * queueEvent, flush and lazyFlush run their runnable at once; the surface-created callback is called
 * once the view is attached to a window. getRenderViewport gives the rectangle the fitted image fills.
 * setImageBitmap may be called from any thread, as with the GL view; the display is updated on the
 * main thread.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.texUtils.TextureRenderer;

public class ImageGLSurfaceView extends ImageView {
    public enum DisplayMode {
        DISPLAY_ASPECT_FIT
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    private final CGEImageHandler imageHandler = new CGEImageHandler();
    private volatile Bitmap imageBitmap;
    private volatile String filterConfig;
    private volatile float filterIntensity = 1.0f;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * The argument is ignored and the view always fits the image. This enum has only the
     * aspect-fit value, while the library also offers scale-to-fill and aspect-fill.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        // The view keeps its own copy, as the GL view keeps its uploaded texture: the caller may
        // recycle bmp afterwards.
        Bitmap image = bmp == null ? null : bmp.copy(Bitmap.Config.ARGB_8888, false);
        imageBitmap = image;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setImageBitmap(image);
        } else {
            post(() -> super.setImageBitmap(image));
        }
    }

    public CGEImageHandler getImageHandler() {
        return imageHandler;
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    /**
     * The callback runs at once on the caller's thread and gets an unfiltered copy. The library
     * calls it later from its GL thread with the filtered result.
     */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        Bitmap bmp = imageBitmap;
        callback.get(bmp == null ? null : bmp.copy(Bitmap.Config.ARGB_8888, true));
    }

    public TextureRenderer.Viewport getRenderViewport() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Bitmap bmp = imageBitmap;
        if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0) {
            return new TextureRenderer.Viewport(0, 0, viewWidth, viewHeight);
        }
        float scale = Math.min(viewWidth / (float) bmp.getWidth(), viewHeight / (float) bmp.getHeight());
        int width = Math.round(bmp.getWidth() * scale);
        int height = Math.round(bmp.getHeight() * scale);
        return new TextureRenderer.Viewport((viewWidth - width) / 2, (viewHeight - height) / 2, width, height);
    }

    public void queueEvent(Runnable runnable) {
        runnable.run();
    }

    public void requestRender() {
        postInvalidate();
    }

    public void flush(boolean applyFilter, Runnable runnable) {
        runnable.run();
    }

    public void lazyFlush(boolean applyFilter, Runnable runnable) {
        runnable.run();
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            if (surfaceCreatedCallback != null) {
                surfaceCreatedCallback.surfaceCreated();
            }
        });
    }
}
