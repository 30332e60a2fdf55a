/*
 * Sticker icon event handler that reacts to none of the down, move or up events it receives.
 */
package app.sticker;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

public class StickerTouchListener implements StickerIconEvent {
  @Override
  public void onActionDown(StickerView stickerView, MotionEvent event) {
  }

  @Override
  public void onActionUp(StickerView stickerView, MotionEvent event) {
  }

  @Override
  public void onActionMove(StickerView stickerView, MotionEvent e) {}

}
