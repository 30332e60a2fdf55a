package storyview.listener;

/**
 * 旋转事件监听
 */
public interface RotateListener {

    void onRotateStart(float centerX, float centerY);

    void onRotateEnd(float centerX, float centerY);

    void onRotating(float width, float height);

    /**
     * Receives the box width and height, as onRotating does, whereas start and end receive the
     * centre.
     */
    void onRotated(float width, float height);
}
