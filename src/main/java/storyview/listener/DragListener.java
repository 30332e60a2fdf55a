package storyview.listener;

/**
 * 拖动事件监听，在拖动过程中会调用的方法，分多次调用
 */
public interface DragListener {

    /**
     * 拖动，分多次调用
     * @param deltaX 每次拖动的x位移量
     * @param deltaY 每次拖动y位移量
     */
    void onDrag(float deltaX, float deltaY);

    /**
     * 拖动结束
     * @param centerX 图标当前的中心x位置
     * @param centerY 图标当前的中心Y位置
     */
    void onDragEnd(float centerX, float centerY);

    /**
     * Besides drag positions, this listener also receives scale and rotation updates.
     */
    void onScale(float s);

    void onRotate(float degrees);
}
