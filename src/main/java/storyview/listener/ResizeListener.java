/*
 * Declares four resize callbacks: two take a centre point and two take a single radius.
 */
package storyview.listener;

/**
 * 尺寸调整事件监听
 */
public interface ResizeListener {

    void onResize(float centerX, float centerY);

    void onResizeEnd(float centerX, float centerY);

    void onWidthChange(float radius);

    void onHeightChange(float radius);
}
