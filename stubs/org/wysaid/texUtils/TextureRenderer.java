/*
 * Stand-in for org.wysaid android-gpuimage-plus's TextureRenderer, written from this app's calls:
 * only its Viewport, which ImageGLSurfaceView.getRenderViewport returns (the rectangle of the view
 * the image is drawn in).
 */
package org.wysaid.texUtils;

public class TextureRenderer {
    public static class Viewport {
        public int x;
        public int y;
        public int width;
        public int height;

        public Viewport() {
        }

        public Viewport(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
