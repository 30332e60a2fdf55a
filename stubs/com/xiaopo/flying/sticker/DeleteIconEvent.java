/*
 * Stand-in for the unserved sticker-view library (com.xiaopo.flying.sticker), written from the
 * app's calls; it is not the library's code.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Removes the selected sticker when the icon is released. */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }
}
