/*
 * Stand-in for org.wysaid android-gpuimage-plus's CGEDeformFilterWrapper (native mesh deform filter),
 * written from this app's calls (app.body.shape deformers, BodyShapeTestActivity).
 * Plain stand-in: deform calls are accepted and do nothing, so there is never a step to undo or
 * redo.
 */
package org.wysaid.nativePort;

public class CGEDeformFilterWrapper {
    private CGEDeformFilterWrapper() {
    }

    public static CGEDeformFilterWrapper create(int width, int height, float stride) {
        return new CGEDeformFilterWrapper();
    }

    public void setUndoSteps(int undoSteps) {
    }

    public long getNativeAddress() {
        return 0L;
    }

    public void restore() {
    }

    public void restoreWithIntensity(float intensity) {
    }

    public void forwardDeform(float startX, float startY, float endX, float endY,
                              float width, float height, float radius, float intensity) {
    }

    public void restoreWithPoint(float x, float y, float width, float height,
                                 float radius, float intensity) {
    }

    public void bloatDeform(float x, float y, float width, float height,
                            float radius, float intensity) {
    }

    public boolean undo() {
        return false;
    }

    public boolean redo() {
        return false;
    }

    public boolean canUndo() {
        return false;
    }

    public void pushDeformStep() {
    }
}
