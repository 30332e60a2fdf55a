/*
 * Stand-in for ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie, a native model that
 * no registry serves here). Written from this app's calls: Segmentation.getClient(options).
 * Plain stand-in: the segmenter does not look at the picture; its mask is all foreground.
 */
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public class Segmentation {
    private Segmentation() {
    }

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        // Options are ignored here, unlike the real client.
        return image -> Tasks.forResult(new SegmentationMask(image.getWidth(), image.getHeight()));
    }
}
