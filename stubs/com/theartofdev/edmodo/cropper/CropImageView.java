/*
 * Stand-in for the unserved image cropper library (com.theartofdev.edmodo.cropper), written from this
 * app's calls. Loads an image from a Uri off the main thread, shows it fitted with a crop window on
 * top (rectangle or oval, free or held to an aspect ratio) that is moved by dragging inside it and
 * resized by dragging its edges and corners, and cuts the bitmap to that window.
 */
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /** Told on the main thread when setImageUriAsync has finished; error is null on success. */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    private static final int MAX_SIDE = 2048;
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;
    private static final int MOVE = 16;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Matrix imageMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private final Path shade = new Path();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private int dragMode;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(0xAA000000);
        shade.setFillType(Path.FillType.EVEN_ODD);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0x88FFFFFF);
        guidePaint.setStrokeWidth(density);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(4 * density);
    }

    /** Decodes the image off the main thread, then shows it and tells the listener. */
    public void setImageUriAsync(final Uri uri) {
        final ContentResolver resolver = getContext().getContentResolver();
        // Each call starts its own thread and cancels nothing, so with two loads in flight the one
        // that finishes last is shown; the real cropper cancels the earlier load.
        new Thread(() -> {
            Bitmap decoded = null;
            Exception error = null;
            try {
                decoded = decode(resolver, uri);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = decoded;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (result != null) {
                    bitmap = result;
                    layoutImage();
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        }, "CropImageView-load").start();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    /** True holds the window to the last aspect ratio set; false frees it. */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio) resetWindow();
    }

    /** Holds the window to aspectRatioX:aspectRatioY, largest that fits, centred on the image. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixedAspectRatio = true;
        resetWindow();
    }

    /** The part of the image under the crop window, at the loaded image's resolution. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) return null;
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF src = new RectF(window);
        inverse.mapRect(src);
        int left = clamp(Math.round(src.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(src.top), 0, bitmap.getHeight() - 1);
        int right = clamp(Math.round(src.right), left + 1, bitmap.getWidth());
        int bottom = clamp(Math.round(src.bottom), top + 1, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= MAX_SIDE || bounds.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded;
        try (InputStream in = resolver.openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) throw new IOException("Cannot decode image " + uri);
        int degrees = 0;
        try (InputStream in = resolver.openInputStream(uri)) {
            int orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException | RuntimeException ignored) {
            // No readable orientation: the image is shown as decoded.
        }
        if (degrees != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(degrees);
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
        }
        return decoded;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the image centred in the view, with a margin for the handles, and resets the window. */
    private void layoutImage() {
        imageMatrix.reset();
        imageRect.setEmpty();
        float margin = 16 * density;
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * margin;
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * margin;
        if (bitmap != null && viewW > 0 && viewH > 0) {
            RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dst = new RectF(getPaddingLeft() + margin, getPaddingTop() + margin,
                    getPaddingLeft() + margin + viewW, getPaddingTop() + margin + viewH);
            imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            imageRect.set(src);
            imageMatrix.mapRect(imageRect);
        }
        resetWindow();
    }

    private void resetWindow() {
        // A reset window covers the whole image, or the largest box at the ratio; the real cropper
        // insets its first window from the image edges by default.
        window.set(imageRect);
        if (fixedAspectRatio && !imageRect.isEmpty() && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            float w = imageRect.width();
            float h = w / ratio;
            if (h > imageRect.height()) {
                h = imageRect.height();
                w = h * ratio;
            }
            float cx = imageRect.centerX();
            float cy = imageRect.centerY();
            window.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        shade.reset();
        shade.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            shade.addOval(window, Path.Direction.CW);
        } else {
            shade.addRect(window, Path.Direction.CW);
        }
        canvas.drawPath(shade, shadePaint);
        // Thirds guides, then the outline and the corner handles.
        for (int i = 1; i < 3; i++) {
            float x = window.left + window.width() * i / 3f;
            float y = window.top + window.height() * i / 3f;
            canvas.drawLine(x, window.top, x, window.bottom, guidePaint);
            canvas.drawLine(window.left, y, window.right, y, guidePaint);
        }
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, borderPaint);
            canvas.drawRect(window, guidePaint);
        } else {
            canvas.drawRect(window, borderPaint);
        }
        float len = Math.min(20 * density, Math.min(window.width(), window.height()) / 3f);
        drawCorner(canvas, window.left, window.top, len, len);
        drawCorner(canvas, window.right, window.top, -len, len);
        drawCorner(canvas, window.left, window.bottom, len, -len);
        drawCorner(canvas, window.right, window.bottom, -len, -len);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, handlePaint);
        canvas.drawLine(x, y, x, y + dy, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                if (dragMode == 0) return false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) return false;
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                return true;
            default:
                return dragMode != 0;
        }
    }

    private int hitTest(float x, float y) {
        float reach = 24 * density;
        int edges = 0;
        boolean withinY = y > window.top - reach && y < window.bottom + reach;
        boolean withinX = x > window.left - reach && x < window.right + reach;
        if (withinY && Math.abs(x - window.left) < reach) edges |= EDGE_LEFT;
        else if (withinY && Math.abs(x - window.right) < reach) edges |= EDGE_RIGHT;
        if (withinX && Math.abs(y - window.top) < reach) edges |= EDGE_TOP;
        else if (withinX && Math.abs(y - window.bottom) < reach) edges |= EDGE_BOTTOM;
        if (edges != 0) return edges;
        return window.contains(x, y) ? MOVE : 0;
    }

    private void drag(float dx, float dy) {
        if (dragMode == MOVE) {
            dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
            dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
            window.offset(dx, dy);
            return;
        }
        float min = Math.min(48 * density, Math.min(imageRect.width(), imageRect.height()));
        RectF next = new RectF(window);
        if ((dragMode & EDGE_LEFT) != 0) next.left = Math.max(imageRect.left, Math.min(next.right - min, next.left + dx));
        if ((dragMode & EDGE_RIGHT) != 0) next.right = Math.min(imageRect.right, Math.max(next.left + min, next.right + dx));
        if ((dragMode & EDGE_TOP) != 0) next.top = Math.max(imageRect.top, Math.min(next.bottom - min, next.top + dy));
        if ((dragMode & EDGE_BOTTOM) != 0) next.bottom = Math.min(imageRect.bottom, Math.max(next.top + min, next.bottom + dy));
        if (fixedAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            boolean horizontal = (dragMode & (EDGE_LEFT | EDGE_RIGHT)) != 0;
            boolean vertical = (dragMode & (EDGE_TOP | EDGE_BOTTOM)) != 0;
            float w = next.width();
            float h = next.height();
            if (horizontal && (!vertical || w / ratio >= h)) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            // The side or corner opposite the dragged one stays put; a lone edge keeps its centre line.
            float left;
            float top;
            if ((dragMode & EDGE_LEFT) != 0) left = next.right - w;
            else if ((dragMode & EDGE_RIGHT) != 0) left = next.left;
            else left = window.centerX() - w / 2f;
            if ((dragMode & EDGE_TOP) != 0) top = next.bottom - h;
            else if ((dragMode & EDGE_BOTTOM) != 0) top = next.top;
            else top = window.centerY() - h / 2f;
            next.set(left, top, left + w, top + h);
            // A window that would leave the image or pass the minimum size is not taken.
            if (next.left < imageRect.left - 0.5f || next.top < imageRect.top - 0.5f
                    || next.right > imageRect.right + 0.5f || next.bottom > imageRect.bottom + 0.5f
                    || Math.min(w, h) < Math.min(min, Math.min(window.width(), window.height()))) {
                return;
            }
        }
        window.set(next);
    }
}
