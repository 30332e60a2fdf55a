/*
 * Declares the three touch callbacks an icon receives, down, move and up, each given the StoryView
 * and its MotionEvent.
 */
package app.icons;

import android.view.MotionEvent;

import com.solvenor.storyview.widget.StoryView;

/**
 * 图标事件监听
 */
public interface IconEventListener {

    /**
     * 按下该图标时会触发的事件
     */
    void onIconDown(StoryView stickerView, MotionEvent event);

    void onIconMove(StoryView stickerView, MotionEvent event);

    /**
     * 松开时会触发的事件
     */
    void onIconUp(StoryView stickerView, MotionEvent event);
}
