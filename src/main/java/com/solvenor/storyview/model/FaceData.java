package com.solvenor.storyview.model;

/**
 * The face control as StoryView reports it: centre, size and radius in view pixels.
 */
public class FaceData extends ChestData {
}
