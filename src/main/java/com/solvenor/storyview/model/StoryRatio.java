/*
 * Keeps the two weights as given, without reducing or checking them, so 16:9 and 32:18 stay
 * distinct. The no-argument constructor leaves both weights at 0 and the name null.
 */
package com.solvenor.storyview.model;

/**
 * A width:height ratio given by two weights, e.g. 16 and 9, with an optional name.
 */
public class StoryRatio {
    private int widthWeight;
    private int heightWeight;
    private String name;

    public StoryRatio() {
    }

    public StoryRatio(int widthWeight, int heightWeight) {
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
    }

    public StoryRatio(int widthWeight, int heightWeight, String name) {
        this(widthWeight, heightWeight);
        this.name = name;
    }

    public int getWidthWeight() {
        return widthWeight;
    }

    public int getHeightWeight() {
        return heightWeight;
    }
}
