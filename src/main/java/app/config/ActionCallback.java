package app.config;

/**
 * Result listener of PhotoFileUtils' file savers: onEnd reports success, onStart failure; no payload.
 */
public interface ActionCallback {
    void onStart();
    void onEnd();
}
