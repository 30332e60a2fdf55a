/*
 * Stand-in for ML Kit selfie segmentation's Segmenter, written from this app's calls:
 * process(InputImage) giving a gms Task (play-services-tasks, served) of the mask; its listeners run
 * on the main thread, like the real one. See Segmentation.
 */
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Lacks the real Segmenter's close method.
 */
public interface Segmenter {
    Task<SegmentationMask> process(InputImage image);
}
