/*
 * Values are set one at a time. The centre is stored as the PointF object given, so later changes
 * to that object show through getCenter. Only the centre and radius are read back here.
 */
package com.solvenor.storyview.model;

import android.graphics.PointF;

/**
 * The chest control as StoryView reports it: centre, size and radius in view pixels.
 */
public class ChestData {
    private PointF center;
    private float width;
    private float height;
    private float radius;

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
