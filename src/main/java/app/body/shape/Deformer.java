/*
 * Holds one deformation amount in value and converts between it and a slider progress through
 * three anchors. interpolate turns progress into a value, and getProgress turns a value back into
 * progress. Subclasses implement attach, apply, refresh and detach against a StoryView, an
 * ImageGLSurfaceView and a CGEDeformFilterWrapper.
 */
package app.body.shape;

import com.solvenor.storyview.widget.StoryView;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Maps a slider progress in [0, 1] onto value, piecewise linear: progress 0 gives minBound, 0.5
 * gives centerValue and 1 gives maxBound.
 */
public abstract class Deformer {
    /**
     * Public and unchecked: nothing keeps minBound <= centerValue <= maxBound.
     */
    public float minBound = -0.5f;
    public float maxBound = 0.5f;
    public float centerValue = 0;
    public float value = 0.3f;

    public float getValue() {
        return value;
    }

    /**
     * Inverse of interpolate. The default value 0.3 gives (0.3 - 0) / 0.5 * 0.5 + 0.5 = 0.8. A
     * bound equal to centerValue divides by zero here.
     */
    public float getProgress() {
        if (value < centerValue) {
            return ((value - minBound) / (centerValue - minBound)) * 0.5f;
        }
        return ((value - centerValue) / (maxBound - centerValue)) * 0.5f + 0.5f;
    }

    /**
     * Returns without changing value. With the defaults, 0.25 gives -0.5 + 0.5 * 0.5 = -0.25 and
     * 0.75 gives 0.25. Progress outside [0, 1] extrapolates along the same lines.
     */
    public  float interpolate(float progress) {
        if (progress <= 0.5f) {
            return minBound + (progress / 0.5f) * (centerValue - minBound);
        }
        return centerValue + ((progress - 0.5f) / 0.5f) * (maxBound - centerValue);
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setMaxBound(float maxBound) {
        this.maxBound = maxBound;
    }

    public void setMinBound(float minBound) {
        this.minBound = minBound;
    }

    public void setCenterValue(float centerValue) {
        this.centerValue = centerValue;
    }

    public abstract void attach(StoryView storyView, ImageGLSurfaceView imageGLSurfaceView, CGEDeformFilterWrapper deformFilter);

    public abstract void refresh();

    public abstract void apply(float progress);

    public abstract void detach();
}
