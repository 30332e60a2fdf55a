/*
 * Stand-in for org.wysaid android-gpuimage-plus's CGEDeformFilterWrapper (native mesh deform filter),
 * written from this app's calls (app.body.shape deformers, BodyShapeTestActivity).
 * Plain stand-in: deform calls are accepted and draw nothing. Undo and redo count the steps the app
 * pushes: a step can be undone while an earlier one is kept, and redone until the next push.
 */
package org.wysaid.nativePort;

public class CGEDeformFilterWrapper {
    private int steps, undone;

    private CGEDeformFilterWrapper() {
    }

    public static CGEDeformFilterWrapper create(int width, int height, float stride) {
        return new CGEDeformFilterWrapper();
    }

    /**
     * The undo limit is ignored here, so the step counter has no cap; the library limits how many
     * deform steps it keeps for undo.
     */
    public void setUndoSteps(int undoSteps) {
    }

    /**
     * Always 0 in this stub, unlike the library, where this is the address of the native filter
     * object handed to the image handler.
     */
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
        if (!canUndo()) {
            return false;
        }
        steps--;
        undone++;
        return true;
    }

    public boolean redo() {
        if (undone == 0) {
            return false;
        }
        undone--;
        steps++;
        return true;
    }

    public boolean canUndo() {
        return steps > 1;
    }

    public void pushDeformStep() {
        steps++;
        undone = 0;
    }
}
