package app.config;

/**
 * Listener with a start and an end notification, no payload.
 */
public interface ActionCallback {
    void onStart();
    void onEnd();
}
