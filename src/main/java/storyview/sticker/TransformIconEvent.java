/*
 * Scale-icon handler: press and release act only when the current sticker is a
 * TransformableSticker, using scale handling instead of the parent's pinch handling. Moves stay
 * ignored.
 */
package storyview.sticker;

import android.view.MotionEvent;

import app.main.storyview.base.TransformableSticker;

import com.solvenor.storyview.widget.StoryView;

/**
 * 缩放操作图标的事件
 */
public class TransformIconEvent extends OperationIconEvent {

    @Override
    public void onIconDown(StoryView stickerView, MotionEvent ev) {
        if(stickerView.getCurrentSticker() instanceof TransformableSticker){
            stickerView.handleScaleMove(ev);
        }
    }

    @Override
    public void onIconUp(StoryView stickerView, MotionEvent ev) {
        // Runs for any sticker. Unlike the parent, the end callback here needs no operation
        // listener.
        stickerView.notifyShapeScaled();
        if(stickerView.getCurrentSticker() instanceof TransformableSticker){
            if(stickerView.getOnTransformListener()!=null){
                stickerView.getOnTransformListener().onTransformEnd(stickerView.getCurrentSticker());
            }
        }
    }
}
