package storyview.listener;

/**
 * 斜切事件监听
 */
public interface SkewListener {

    void onSkewStart(float centerX, float centerY);

    void onSkewEnd(float centerX, float centerY);

    /**
     * onSkewing (while resizing) and onSkewed (on release) receive the box width and height.
     */
    void onSkewing(float width, float height);

    void onSkewed(float width, float height);
}
