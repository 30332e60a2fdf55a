/*
 * Receives the tapped ratio's position, which getRatio turns into a Ratio.
 */
package app.camera.ui.ratio;

public interface RatioListener {
    void onRatioSelected(int position);
}
