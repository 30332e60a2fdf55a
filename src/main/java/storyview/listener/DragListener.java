package storyview.listener;

/**
 * 拖动事件监听，在拖动过程中会调用的方法，分多次调用
 */
public interface DragListener {

    /**
     * 拖动，分多次调用
     * @param centerX 图标当前的中心x位置
     * @param centerY 图标当前的中心Y位置
     */
    void onDrag(float centerX, float centerY);

    /**
     * 拖动结束
     * @param centerX 图标当前的中心x位置
     * @param centerY 图标当前的中心Y位置
     */
    void onDragEnd(float centerX, float centerY);

    /**
     * Besides drag positions, this listener receives the circle's radius while it is resized
     * (onScale) and when the resize ends (onRotate).
     */
    void onScale(float radius);

    void onRotate(float radius);
}
