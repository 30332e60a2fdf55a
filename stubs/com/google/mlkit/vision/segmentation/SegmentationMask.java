/*
 * Stand-in for ML Kit selfie segmentation's SegmentationMask, written from this app's calls:
 * getBuffer, getWidth, getHeight. The buffer holds one float per pixel (foreground confidence, row by
 * row, native byte order) for an image of the input's size. Plain stand-in: every value is 1.0
 * (all foreground).
 */
package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SegmentationMask {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    SegmentationMask(int width, int height) {
        this.width = width;
        this.height = height;
        buffer = ByteBuffer.allocateDirect(width * height * Float.BYTES).order(ByteOrder.nativeOrder());
        for (int i = 0; i < width * height; i++) {
            buffer.putFloat(1.0f);
        }
        buffer.rewind();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
