/*
 * Stand-in for org.wysaid android-gpuimage-plus's CGEImageHandler (the GL image handler of
 * ImageGLSurfaceView), written from this app's calls: setFilterWithAddres, processFilters.
 * Plain stand-in: both calls are accepted and do nothing.
 */
package org.wysaid.nativePort;

public class CGEImageHandler {
    public void setFilterWithAddres(long filter) {
    }

    public void processFilters() {
    }
}
