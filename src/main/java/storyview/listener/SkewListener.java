package storyview.listener;

/**
 * 斜切事件监听
 */
public interface SkewListener {

    void onSkewStart(float centerX, float centerY);

    void onSkewEnd(float centerX, float centerY);

    /**
     * Parameter names differ: onSkewing takes previous coordinates, onSkewed takes deltas.
     */
    void onSkewing(float prevX, float prevY);

    void onSkewed(float deltaX, float deltaY);
}
