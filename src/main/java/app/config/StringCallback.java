/*
 * Callback carrying a string result on success, or a bare failure.
 */
package app.config;

public interface StringCallback {
    void onSuccess(String data);
    void onFailure();
}
