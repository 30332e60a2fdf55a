package com.solvenor.storyview.model;

/**
 * The waist control as StoryView reports it: centre and box size in view pixels, and a, the inset
 * from each side where the inward push starts.
 */
public class WaistData extends HipData {
    private float a;

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }
}
