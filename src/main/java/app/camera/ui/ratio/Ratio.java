/*
 * Holds a mutable width and height for an aspect ratio; toString gives its label form, e.g. 16:9.
 */
package app.camera.ui.ratio;

public class Ratio {
    public int width;
    public int height;

    public Ratio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }
}
