package com.collage.touch.handler;

import com.prineto.android.collageviews.CardView;

/** What a touch on a collage card asks for. */
public interface TouchCallback {

    /** The card's remove button (its top-left corner) was tapped. */
    void onRemoveCard(CardView cardView);

    /** The card was tapped. */
    void onCardSelected(CardView cardView);
}
