/*
 * Stand-in for the unserved puzzle/collage-view library (com.xiaopo.flying.puzzle), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.xiaopo.flying.puzzle.straight.StraightArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a PuzzleLayout in the view's content box, with one piece (bitmap) per area, at first in
 * the order the pieces were added. A piece keeps its position (index) when a swap moves it to
 * another area.
 *
 * Drawing: the view's background; each piece centre-cropped into its area (a straight area inset
 * by the piece padding, corners rounded by the piece radian; any other area clipped to its own
 * path), with, under a shape area's piece, the shape border (colour or drawable) in the ring the
 * shape padding leaves; the layout's lines (and the outlines of shape areas) and the outer line in
 * the line colour; the handled piece's outline in the selected line colour.
 *
 * Touch (while touch is enabled): a tap on a piece makes it the handled piece and tells the
 * listener; dragging the handled piece moves the image inside its area and, with swapping on,
 * letting it go over another piece swaps the two. With touch disabled the view takes taps as a
 * plain View (click listener). The handle bar colour and the animation duration are kept only.
 */
public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private static final float ZOOM_STEP = 1.1f;

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private PuzzlePiece handlingPiece;
    private PuzzlePiece swapTarget;
    private OnPieceSelectedListener onPieceSelectedListener;

    private final RectF bounds = new RectF();

    private boolean touchEnable = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private boolean canSwap = true;
    private float piecePadding;
    private float pieceRadian;
    private int lineSize = 4;
    private int lineColor = Color.WHITE;
    private int selectedLineColor = Color.BLACK;
    private int handleBarColor = Color.BLACK;
    private int animateDuration = 300;
    private int shapeBorderColor = Color.TRANSPARENT;
    private Drawable shapeBorderDrawable;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private boolean dragging;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStyle(Paint.Style.FILL);
    }

    // ---- layout and pieces ----

    /** Shows layout, with no pieces and nothing handled. */
    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        pieces.clear();
        handlingPiece = null;
        swapTarget = null;
        this.puzzleLayout = puzzleLayout;
        if (puzzleLayout != null && updateBounds()) {
            puzzleLayout.setOuterBounds(bounds);
        }
        invalidate();
    }

    /** Puts bitmap into the next free area; ignored when every area has its piece. */
    public void addPiece(Bitmap bitmap) {
        if (puzzleLayout == null || pieces.size() >= puzzleLayout.getAreaCount()) {
            return;
        }
        pieces.add(new PuzzlePiece(bitmap, "", pieces.size()));
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    /** Puts a new image (and its file path) into the handled piece, shown fresh: centre-cropped. */
    public void replace(Bitmap bitmap, String path) {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.bitmap = bitmap;
        handlingPiece.path = path;
        handlingPiece.resetTransform();
        invalidate();
    }

    /**
     * Puts bitmap into the piece at position (a re-rendered image of that piece), keeping its
     * mirroring, rotation, zoom and offset.
     */
    public void replace(Bitmap bitmap, int position) {
        if (position < 0 || position >= pieces.size()) {
            return;
        }
        pieces.get(position).bitmap = bitmap;
        invalidate();
    }

    /** Lays the layout out again in the view's box (after its areas changed) and redraws. */
    public void refresh() {
        if (puzzleLayout != null && updateBounds()) {
            puzzleLayout.setOuterBounds(bounds);
        }
        invalidate();
    }

    // ---- the handled piece ----

    public int getHandlingPiecePosition() {
        return handlingPiece == null ? -1 : pieces.indexOf(handlingPiece);
    }

    public void clearHandling() {
        handlingPiece = null;
        swapTarget = null;
        dragging = false;
        invalidate();
    }

    public void flipHorizontally() {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.flipHorizontal = !handlingPiece.flipHorizontal;
        handlingPiece.offsetX = -handlingPiece.offsetX;
        invalidate();
    }

    public void flipVertically() {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.flipVertical = !handlingPiece.flipVertical;
        handlingPiece.offsetY = -handlingPiece.offsetY;
        invalidate();
    }

    /** Turns the handled piece by degrees (clockwise) about its area's centre. */
    public void rotate(float degrees) {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.rotation = (handlingPiece.rotation + degrees) % 360f;
        invalidate();
    }

    public void zoomInPiece() {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.zoom *= ZOOM_STEP;
        invalidate();
    }

    /** Zooms the handled piece out, down to the centre-crop that just covers its area. */
    public void zoomOutPiece() {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.zoom = Math.max(1f, handlingPiece.zoom / ZOOM_STEP);
        invalidate();
    }

    // ---- settings ----

    public void setOnPieceSelectedListener(OnPieceSelectedListener onPieceSelectedListener) {
        this.onPieceSelectedListener = onPieceSelectedListener;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setCanSwap(boolean canSwap) {
        this.canSwap = canSwap;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setPiecePadding(float piecePadding) {
        this.piecePadding = piecePadding;
        invalidate();
    }

    public void setPieceRadian(float pieceRadian) {
        this.pieceRadian = pieceRadian;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setSelectedLineColor(int selectedLineColor) {
        this.selectedLineColor = selectedLineColor;
        invalidate();
    }

    public void setHandleBarColor(int handleBarColor) {
        // The colour is stored but no handle bars are ever drawn, and the lines cannot be dragged,
        // unlike the library's PuzzleView, which draws handle bars on the layout's lines and lets
        // the user drag them to resize the areas.
        this.handleBarColor = handleBarColor;
    }

    public void setAnimateDuration(int animateDuration) {
        // The duration is stored but nothing is animated here: pieces jump straight to their new
        // areas on a swap, unlike the library, which animates those moves.
        this.animateDuration = animateDuration;
    }

    /** Passes the shape padding to the layout (PuzzleLayout.setShapePadding) and redraws. */
    public void setShapePadding(float shapePadding) {
        if (puzzleLayout != null) {
            puzzleLayout.setShapePadding(shapePadding);
        }
        invalidate();
    }

    /** Fills the shape border ring with color (instead of a drawable). */
    public void setShapeBorderColor(int color) {
        shapeBorderColor = color;
        shapeBorderDrawable = null;
    }

    /** Fills the shape border ring with drawable (instead of a colour). */
    public void setShapeBorderBitmap(Drawable drawable) {
        shapeBorderDrawable = drawable;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null || !ensureLayout()) {
            return;
        }
        int count = Math.min(pieces.size(), puzzleLayout.getAreaCount());
        for (int i = 0; i < count; i++) {
            Area area = puzzleLayout.getArea(pieces.get(i).area);
            if (!(area instanceof StraightArea)) {
                drawShapeBorder(canvas, area);
            }
            drawPiece(canvas, pieces.get(i), area);
        }

        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineSize);
        if (needDrawLine) {
            for (Line line : puzzleLayout.getLines()) {
                canvas.drawLine(line.getStart().x, line.getStart().y,
                        line.getEnd().x, line.getEnd().y, linePaint);
            }
            for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                Area area = puzzleLayout.getArea(i);
                if (!(area instanceof StraightArea)) {
                    canvas.drawPath(area.getPath(), linePaint);
                }
            }
        }
        if (needDrawOuterLine) {
            float half = lineSize / 2f;
            canvas.drawRect(bounds.left + half, bounds.top + half,
                    bounds.right - half, bounds.bottom - half, linePaint);
        }

        selectedPaint.setColor(selectedLineColor);
        selectedPaint.setStrokeWidth(lineSize);
        drawOutline(canvas, handlingPiece);
        drawOutline(canvas, swapTarget);
    }

    private void drawPiece(Canvas canvas, PuzzlePiece piece, Area area) {
        if (piece.bitmap == null) {
            return;
        }
        RectF rect = pieceRect(area);
        canvas.save();
        canvas.clipPath(piecePath(area));
        canvas.drawBitmap(piece.bitmap, pieceMatrix(piece, rect), bitmapPaint);
        canvas.restore();
    }

    private void drawOutline(Canvas canvas, PuzzlePiece piece) {
        int position = piece == null ? -1 : piece.area;
        if (position < 0 || position >= puzzleLayout.getAreaCount()) {
            return;
        }
        canvas.drawPath(piecePath(puzzleLayout.getArea(position)), selectedPaint);
    }

    /** The ring between the shape's outline at padding 0 and its padded outline. */
    private void drawShapeBorder(Canvas canvas, Area area) {
        if (shapeBorderDrawable == null && Color.alpha(shapeBorderColor) == 0) {
            return;
        }
        float padding = area.getPadding();
        area.setPadding(0f);
        Path ring = new Path(area.getPath());
        RectF outer = new RectF(area.getBounds());
        area.setPadding(padding);
        ring.op(area.getPath(), Path.Op.DIFFERENCE);
        if (shapeBorderDrawable != null) {
            canvas.save();
            canvas.clipPath(ring);
            shapeBorderDrawable.setBounds(Math.round(outer.left), Math.round(outer.top),
                    Math.round(outer.right), Math.round(outer.bottom));
            shapeBorderDrawable.draw(canvas);
            canvas.restore();
        } else {
            borderPaint.setColor(shapeBorderColor);
            canvas.drawPath(ring, borderPaint);
        }
    }

    /** Where a piece is shown: a straight area less the piece padding, else the area's box. */
    private RectF pieceRect(Area area) {
        RectF rect = new RectF(area.getBounds());
        if (area instanceof StraightArea) {
            rect.inset(piecePadding, piecePadding);
        }
        return rect;
    }

    private Path piecePath(Area area) {
        if (area instanceof StraightArea) {
            Path path = new Path();
            path.addRoundRect(pieceRect(area), pieceRadian, pieceRadian, Path.Direction.CW);
            return path;
        }
        return new Path(area.getPath());
    }

    /**
     * Centre-crop: the (mirrored, rotated) bitmap scaled to just cover rect, times the piece's
     * zoom, centred on rect and moved by the piece's offset, which is kept within what the scaled
     * image has to spare.
     */
    private Matrix pieceMatrix(PuzzlePiece piece, RectF rect) {
        float width = piece.bitmap.getWidth();
        float height = piece.bitmap.getHeight();
        double radians = Math.toRadians(piece.rotation);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        float turnedWidth = width * cos + height * sin;
        float turnedHeight = width * sin + height * cos;
        float scale = Math.max(rect.width() / turnedWidth, rect.height() / turnedHeight) * piece.zoom;

        float spareX = Math.max(0f, (turnedWidth * scale - rect.width()) / 2f);
        float spareY = Math.max(0f, (turnedHeight * scale - rect.height()) / 2f);
        piece.offsetX = Math.max(-spareX, Math.min(spareX, piece.offsetX));
        piece.offsetY = Math.max(-spareY, Math.min(spareY, piece.offsetY));

        Matrix matrix = new Matrix();
        matrix.postTranslate(-width / 2f, -height / 2f);
        matrix.postRotate(piece.rotation);
        matrix.postScale(piece.flipHorizontal ? -scale : scale, piece.flipVertical ? -scale : scale);
        matrix.postTranslate(rect.centerX() + piece.offsetX, rect.centerY() + piece.offsetY);
        return matrix;
    }

    /** The content box; false while the view has no size. */
    private boolean updateBounds() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        bounds.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        return true;
    }

    /** Lays the layout out in the content box if it was laid out in other bounds (or none). */
    private boolean ensureLayout() {
        if (!updateBounds()) {
            return false;
        }
        if (!bounds.equals(puzzleLayout.getOuterBounds())) {
            puzzleLayout.setOuterBounds(bounds);
        }
        return true;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                swapTarget = null;
                dragging = handlingPiece != null && findPieceAt(x, y) == handlingPiece;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && dragging && handlingPiece != null) {
                    handlingPiece.offsetX += x - lastX;
                    handlingPiece.offsetY += y - lastY;
                    PuzzlePiece target = canSwap ? findPieceAt(x, y) : null;
                    swapTarget = target == handlingPiece ? null : target;
                    invalidate();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    PuzzlePiece piece = findPieceAt(x, y);
                    if (piece != null) {
                        handlingPiece = piece;
                        if (onPieceSelectedListener != null) {
                            onPieceSelectedListener.onPieceSelected(piece, pieces.indexOf(piece));
                        }
                    }
                } else if (dragging && swapTarget != null && handlingPiece != null) {
                    swap(handlingPiece, swapTarget);
                }
                swapTarget = null;
                dragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                swapTarget = null;
                dragging = false;
                invalidate();
                break;
            // Second-finger events fall through here, so there is no two-finger pinch zoom in this
            // stub, unlike the library's PuzzleView, which zooms the handled piece with a pinch.
            default:
                break;
        }
        return true;
    }

    /** The topmost piece whose area holds the point, or null. */
    private PuzzlePiece findPieceAt(float x, float y) {
        if (puzzleLayout == null || !ensureLayout()) {
            return null;
        }
        int count = Math.min(pieces.size(), puzzleLayout.getAreaCount());
        for (int i = count - 1; i >= 0; i--) {
            if (puzzleLayout.getArea(pieces.get(i).area).contains(x, y)) {
                return pieces.get(i);
            }
        }
        return null;
    }

    /**
     * The two pieces change areas, each shown centred in its new one, and keep their positions;
     * a stays handled.
     */
    private void swap(PuzzlePiece a, PuzzlePiece b) {
        int area = a.area;
        a.area = b.area;
        b.area = area;
        a.offsetX = a.offsetY = 0f;
        b.offsetX = b.offsetY = 0f;
    }
}
