/*
 * Icon handler whose press starts pinch handling on the StoryView. Its release notifies the shape
 * change and reports the transform's end, and moves are ignored.
 */
package storyview.sticker;

import android.view.MotionEvent;

import app.icons.IconEventListener;

import com.solvenor.storyview.widget.StoryView;

/**
 * 贴纸操作图标的事件
 */
public class OperationIconEvent implements IconEventListener {

    private static final String TAG = OperationIconEvent.class.getName();

    @Override
    public void onIconDown(StoryView stickerView, MotionEvent ev) {
        stickerView.handlePinchMove(ev);
    }

    @Override
    public void onIconUp(StoryView stickerView, MotionEvent ev) {
        stickerView.notifyShapeChanged();
        // onTransformEnd fires only when an operation listener is also registered.
        if(stickerView.getOnStickerOperationListener()!=null && stickerView.getOnTransformListener()!=null){
            stickerView.getOnTransformListener().onTransformEnd(stickerView.getCurrentSticker());
        }
    }

    @Override
    public void onIconMove(StoryView stickerView, MotionEvent ev) {

    }
}
