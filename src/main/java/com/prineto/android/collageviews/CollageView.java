/*
 * Lays out only CardView children: add and replace set a card's location and bitmap, onMeasure
 * sizes each card from its bitmap, and onLayout centres it at its location. Border width, colour
 * and touch callback are stored here, pushed to existing cards and given to each card added later.
 * The selected-card operations act on the selectedCard field.
 */
package com.prineto.android.collageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.collage.touch.handler.TouchCallback;

/**
 * Free-style cards on a board. Each card has its bitmap's size (shrunk to fit the board when
 * larger) and is centred on its location, given as fractions of the board's width and height;
 * the user then moves, turns and scales it. Positions count the cards in drawing order, the last
 * on top. One card at a time may be selected: it shows its remove button.
 */
public class CollageView extends ViewGroup {

    private TouchCallback callback;
    /**
     * The card that the flip, rotate, bitmap and front calls act on, or null. After
     * setSelectedPosition it may differ from the card drawn as selected.
     */
    private CardView selectedCard;
    private int cardBorderWidth;
    private String cardBorderColor = "#FFFFFF";

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a card on top of the others, centred at (x, y) of the board. */
    public void addCard(Bitmap bitmap, float x, float y) {
        CardView card = new CardView(getContext());
        card.setLocation(x, y);
        card.setBitmapAndLayout(bitmap);
        // Each new card takes the current border and callback, so settings made earlier apply to
        // it.
        card.setBorderStrokeWidth(cardBorderWidth);
        card.setBorderColor(cardBorderColor);
        card.setCallback(callback);
        // addView appends, so the new card is drawn last, on top.
        addView(card);
    }

    /** Gives the card at position a new bitmap and location, undoing the user's moves. */
    public void replaceCard(int position, Bitmap bitmap, float x, float y) {
        CardView card = (CardView) getChildAt(position);
        card.setLocation(x, y);
        // Clears the user's move, turn and scale so the card sits exactly at the new location at
        // its fitted size.
        card.setTranslationX(0f);
        card.setTranslationY(0f);
        card.setRotation(0f);
        card.setScaleX(1f);
        card.setScaleY(1f);
        card.setBitmapAndLayout(bitmap);
    }

    /** Shows bitmap on the card at position, where the card is now. */
    public void setCardBitmap(int position, Bitmap bitmap) {
        ((CardView) getChildAt(position)).setBitmapAndLayout(bitmap);
    }

    public void removeCard(CardView card) {
        // Forgets the selection first, so the selected-card calls never act on a removed card.
        if (card == selectedCard) {
            selectedCard = null;
        }
        removeView(card);
    }

    public int getCount() {
        return getChildCount();
    }

    public void setCardSelected(CardView card) {
        for (int i = 0; i < getChildCount(); i++) {
            CardView child = (CardView) getChildAt(i);
            // Marks exactly one card. A null or a non-child card unmarks all of them and is still
            // stored.
            child.setIsSelected(child == card);
        }
        selectedCard = card;
    }

    public void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            ((CardView) getChildAt(i)).setIsSelected(false);
        }
        selectedCard = null;
    }

    /** The selected card's position, or -1 when none is selected. */
    public int getSelectedPosition() {
        // indexOfChild also gives -1 when the stored card is no longer a child.
        return selectedCard == null ? -1 : indexOfChild(selectedCard);
    }

    /**
     * Makes the card at position the one the selected-card calls work on, without showing it
     * selected (so it may be called off the UI thread).
     */
    public void setSelectedPosition(int position) {
        selectedCard = (CardView) getChildAt(position);
    }

    public void setSelectedBitmap(Bitmap bitmap) {
        if (selectedCard != null) {
            selectedCard.setBitmapAndLayout(bitmap);
        }
    }

    /** Draws the selected card last, so its position becomes the last one. */
    public void bringSelectedToFront() {
        if (selectedCard != null) {
            selectedCard.bringToFront();
            invalidate();
        }
    }

    public void flipSelectedHorizontally() {
        if (selectedCard != null) {
            selectedCard.mirrorHorizontally();
        }
    }

    public void flipSelectedVertically() {
        if (selectedCard != null) {
            selectedCard.flipVertically();
        }
    }

    public void rotateSelected() {
        if (selectedCard != null) {
            selectedCard.rotateBy90();
        }
    }

    public void setCardBorderWidth(int width) {
        // Applies to cards already on the board, and the field keeps it for cards added later; the
        // colour and callback setters below work the same way.
        cardBorderWidth = width;
        for (int i = 0; i < getChildCount(); i++) {
            ((CardView) getChildAt(i)).setBorderStrokeWidth(width);
        }
    }

    /** color as "#RRGGBB". */
    public void setCardBorderColor(String color) {
        cardBorderColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((CardView) getChildAt(i)).setBorderColor(color);
        }
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
        for (int i = 0; i < getChildCount(); i++) {
            ((CardView) getChildAt(i)).setCallback(callback);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the specs whatever their mode, so the board fills the size it is
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            CardView card = (CardView) getChildAt(i);
            Bitmap bitmap = card.getBitmap();
            // A card with no bitmap, or with a zero side, is measured 0x0.
            int cardWidth = 0;
            int cardHeight = 0;
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // Scaling only shrinks: fit is the smaller of 1 and the two board-to-bitmap
                // ratios. A 2000x1000 bitmap on a 1000x800 board gives fit = min(1, 0.5, 0.8) =
                // 0.5, a 1000x500 card. A 400x300 bitmap keeps its size.
                float fit = Math.min(1f, Math.min((float) width / bitmap.getWidth(),
                        (float) height / bitmap.getHeight()));
                cardWidth = Math.round(bitmap.getWidth() * fit);
                cardHeight = Math.round(bitmap.getHeight() * fit);
            }
            card.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            CardView card = (CardView) getChildAt(i);
            // Centres the card on its location: x = 0.5 on a 1000 px board with a 1000 px card
            // gives left = round(500 - 500) = 0. The user's translation, rotation and scale apply
            // on top of this box.
            int left = Math.round(card.getLocationX() * width - card.getMeasuredWidth() / 2f);
            int top = Math.round(card.getLocationY() * height - card.getMeasuredHeight() / 2f);
            card.layout(left, top, left + card.getMeasuredWidth(), top + card.getMeasuredHeight());
        }
    }
}
