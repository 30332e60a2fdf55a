/*
 * Mutable holder with a getter and setter per value. setCenter stores the given PointF object
 * itself, so changing that object afterwards changes the centre seen here.
 */
package com.solvenor.storyview.model;

import android.graphics.PointF;

/**
 * The hip control as StoryView reports it: centre and box size in view pixels.
 */
public class HipData {
    private PointF center;
    private float width;
    private float height;

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
