/*
 * Adds a pixel width and height to a StoryRatio built from the same numbers; scale and the setters
 * change only these fields, not the values passed to the superclass.
 */
package com.solvenor.storyview.model;

public class StorySize extends StoryRatio {

    private int height;
    private int width;

    /**
     * Leaves width and height at 0.
     */
    public StorySize() {
        super();
    }

    public StorySize(int width, int height, String ratioName) {
        super(width, height, ratioName);
        this.width = width;
        this.height = height;
    }

    public StorySize(int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Example: 1080x1920 with scale 2 becomes 2160x3840; large values overflow int silently.
     */
    public void scale(int scale) {
        this.width = width * scale;
        this.height = height * scale;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
