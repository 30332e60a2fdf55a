/*
 * Stand-in for ML Kit selfie segmentation's SelfieSegmenterOptions, written from this app's calls:
 * new Builder().setDetectorMode(SINGLE_IMAGE_MODE).build(). The mode is kept only as given (see
 * Segmentation).
 */
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;

    private SelfieSegmenterOptions(int detectorMode) {
        this.detectorMode = detectorMode;
    }

    public static class Builder {
        /**
         * Unset, this is 0 here; the real Builder defaults to STREAM_MODE.
         */
        private int detectorMode;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(detectorMode);
        }
    }
}
