/*
 * Adds the inset to HipData's centre and box; the inset stays 0 until setInset is called.
 */
package com.solvenor.storyview.model;

/**
 * The waist control as StoryView reports it: centre and box size in view pixels, and the inset
 * from each side where the inward push starts.
 */
public class WaistData extends HipData {
    private float inset;

    public float getInset() {
        return inset;
    }

    public void setInset(float inset) {
        this.inset = inset;
    }
}
