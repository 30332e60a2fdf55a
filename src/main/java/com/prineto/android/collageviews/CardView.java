/*
 * An ImageView that shows one collage image stretched to fill its bounds, takes touches through a
 * TouchHandler and draws a border and, when selected, a red remove button over the image.
 * Mirroring and rotation replace the bitmap field with a new transformed copy and show it. The two
 * mirror flags let setBitmapAndLayout apply past mirrorings to a new image. onMeasure stores the
 * size that dispatchDraw uses for its corner points, and setCallback links the touch handler to
 * its callback and this view.
 */
package com.prineto.android.collageviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.collage.touch.handler.TouchCallback;
import com.collage.touch.handler.TouchHandler;

public class CardView extends ImageView {

  private static final float zero = 0F;
  private float locationX, locationY;
  private final float[] corners = new float[8];
  private int viewWidth, viewHeight;
  private TouchHandler touchHandler;
  private float borderStrokeWidth = zero;
  private int borderColor = Color.WHITE;
  private Paint borderPaint;
  private boolean selected;
  private Bitmap bitmap;
  /** The mirrorings made so far; a new bitmap for this card gets them too. */
  private boolean mirroredHorizontally, mirroredVertically;

  public CardView(Context context) {
    this(context, null);
    // The chained constructor has already run initView, so this second call installs a new
    // TouchHandler in place of that one.
    initView();
  }

  public CardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    initView();
  }

  public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Both coordinates start at 0.5; this class only stores and returns them.
    locationX = 0.5F;
    locationY = 0.5F;
    selected = false;
    initView();
    initPaint();

  }

  private float angleBetween(float v1x, float v1y, float v2x, float v2y) {
    // Gives the direction in degrees of the vector from point 2 to point 1, in the range -180 to
    // 180.
    return (float) Math.toDegrees(Math.atan2(v1y - v2y, v1x - v2x));
  }

  public static Bitmap mirrorHorizontal(Bitmap src) {
    Matrix m = new Matrix();
    m.preScale(-1F, 1F);
    // The preScale by -1 on x reverses columns; createBitmap returns a new bitmap and leaves src
    // as it was.
    return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
  }

  public static Bitmap mirrorVertical(Bitmap src) {
    Matrix m = new Matrix();
    m.preScale(1F, -1F);
    return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
  }

  private void computeCorners(float[] dst) {
    // Fills x,y pairs for top-left, top-right, bottom-left and bottom-right from the measured
    // size.
    dst[0] = 0;
    dst[1] = 0;
    dst[2] = viewWidth;
    dst[3] = 0;
    dst[4] = 0;
    dst[5] = viewHeight;
    dst[6] = viewWidth;
    dst[7] = viewHeight;
  }

  @SuppressLint("ClickableViewAccessibility")
  private void initView() {
    setScaleType(ScaleType.FIT_XY);
    touchHandler = new TouchHandler();
    setOnTouchListener(touchHandler);
  }

  private void initPaint() {
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(borderColor);
    borderPaint.setStrokeWidth(borderStrokeWidth);
  }

  public static Bitmap rotateBitmap(Bitmap src, float degree) {
    int w = src.getWidth();
    int h = src.getHeight();
    Matrix mtx = new Matrix();
    mtx.postRotate(degree);
    // With a 90 degree matrix the result takes the rotated bounds, so a 400x300 source becomes
    // 300x400.
    return Bitmap.createBitmap(src, 0, 0, w, h, mtx, true);
  }

  public void setBitmapAndLayout(Bitmap bitmap) {
    // Mirror order does not matter because the two flips commute; rotations are not recorded, so
    // they are not applied again.
    if (mirroredHorizontally) bitmap = mirrorHorizontal(bitmap);
    if (mirroredVertically) bitmap = mirrorVertical(bitmap);
    this.bitmap = bitmap;
    setImageBitmap(bitmap);
    this.requestLayout();
  }

  public void mirrorHorizontally() {
    // Toggling means two calls in a row return the flag and the image to their first state; bitmap
    // must already be set.
    mirroredHorizontally = !mirroredHorizontally;
    this.bitmap = mirrorHorizontal(bitmap);
    setImageBitmap(this.bitmap);
    this.requestLayout();
  }

  @SuppressLint("RestrictedApi")
  @Override
  public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    computeCorners(corners);
    float
      x0 = corners[0],
      y0 = corners[1],
      x1 = corners[2],
      y1 = corners[3],
      x2 = corners[4],
      y2 = corners[5],
      x3 = corners[6],
      y3 = corners[7];

    float scaleX = getScaleX();

    if (borderStrokeWidth > zero) {
      // Style, color and width are set again on every draw because the selected branch below
      // leaves the shared paint in fill mode, white, with width 1.
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setColor(borderColor);
      // Dividing by scaleX keeps the on-screen thickness steady: width 8 at scaleX 2 gives a
      // stroke of 4, inset by 2 so the whole stroke stays inside the view.
      float borderStrokeWidthScaled = borderStrokeWidth / scaleX;
      borderPaint.setStrokeWidth(borderStrokeWidthScaled);
      float halfBorderStrokeWidth = borderStrokeWidthScaled / 2F;
      canvas.drawRect(
        x0 + halfBorderStrokeWidth,
        y0 + halfBorderStrokeWidth,
        getWidth() - halfBorderStrokeWidth,
        getHeight() - halfBorderStrokeWidth,
        borderPaint);
    }

    if (selected) {
      // Red round button with a white bar in the top-left corner
      canvas.rotate(angleBetween(x3, y3, x2, y2));
      borderPaint.setStyle(Paint.Style.FILL);
      borderPaint.setColor(Color.parseColor("#E21B1B"));
      // At scaleX 2 the circle sits at (24,24) with radius 12; the white bar spans 32 to 64 across
      // and 44 to 52 down, centered on the circle.
      canvas.drawCircle(48F / scaleX, 48F / scaleX, 24F / scaleX, borderPaint);
      borderPaint.setColor(Color.WHITE);
      borderPaint.setStrokeWidth(1F);
      canvas.drawRect(new RectF(32F / scaleX, 44F / scaleX, 64F / scaleX, 52F / scaleX), borderPaint);
      // The 96 by 96 hit area from the origin covers the whole circle, which reaches from 24 to
      // 72.
      touchHandler.setRemoveButtonSize((int) (96F / scaleX), (int) (96F / scaleX));
    }
  }

  public void flipVertically() {
    mirroredVertically = !mirroredVertically;
    this.bitmap = mirrorVertical(bitmap);
    setImageBitmap(this.bitmap);
    this.requestLayout();
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public float getLocationX() {
    return locationX;
  }

  public float getLocationY() {
    return locationY;
  }

  public int getViewHeight() {
    return viewHeight;
  }

  public int getViewWidth() {
    return viewWidth;
  }

  public void rotateBy90() {
    this.bitmap = rotateBitmap(bitmap, 90F);
    setImageBitmap(this.bitmap);
    this.requestLayout();
  }

  public void resetTouchHandler() {
    // Clearing all three flags ends any gesture the handler had in progress.
    touchHandler.dragging = false;
    touchHandler.rotating = false;
    touchHandler.scaling = false;
  }

  public void setLocation(float locationX, float locationY) {
    this.locationX = locationX;
    this.locationY = locationY;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Stores the sizes given by the measure specs, not the measured size, for computeCorners.
    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);
  }

  public void setBitmap(Bitmap bitmap) {
    // Unlike setBitmapAndLayout, this neither displays the bitmap nor applies the mirror flags.
    this.bitmap = bitmap;
  }

  public void setBorderColor(String borderColor) {
    // An unknown color string makes parseColor throw; a valid one takes effect on the next draw.
    this.borderColor = Color.parseColor(borderColor);
    invalidate();
  }

  public void setBorderStrokeWidth(int borderStrokeWidth) {
    this.borderStrokeWidth = borderStrokeWidth;
    borderPaint.setStrokeWidth(this.borderStrokeWidth);
    invalidate();
  }

  public void setCallback(TouchCallback callback) {
    touchHandler.setCallback(callback);
    touchHandler.setView(this);
    invalidate();
  }

  public void setIsSelected(boolean selected) {
    this.selected = selected;
    invalidate();
  }
}
