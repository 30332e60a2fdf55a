package app.config;

/**
 * Result listener of PhotoFileUtils' file savers: onSuccess or onFailure, no payload.
 */
public interface ActionCallback {
    void onFailure();
    void onSuccess();
}
