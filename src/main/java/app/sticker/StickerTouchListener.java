package app.sticker;

import android.view.MotionEvent;

import c.m.a.b.m;

import com.xiaopo.flying.sticker.StickerView;

/**
 * All three callbacks are empty, so attaching this adds no touch behaviour.
 */
public class StickerTouchListener implements m {
  @Override
  public void a(StickerView stickerView, MotionEvent event) {
  }

  @Override
  public void b(StickerView stickerView, MotionEvent event) {
  }

  @Override
  public void c(StickerView stickerView, MotionEvent e) {}

}
