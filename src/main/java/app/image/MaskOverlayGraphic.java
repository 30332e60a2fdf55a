/*
 * Builds the cut-out once, in the constructor, by scaling each pixel's alpha by the nearest mask
 * sample; draw then only blits it through the overlay matrix. Work and memory grow with the
 * bitmap's pixel count, and the mask buffer is read without moving its position.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elrelin.neonphotoeffect.util.GraphicOverlay;
import com.google.mlkit.vision.segmentation.SegmentationMask;

import java.nio.ByteBuffer;

/**
 * The person cut out of the photo: the photo's pixels with the segmentation mask's foreground
 * confidence as their alpha. The mask is of the photo file's size and is sampled at the shown
 * bitmap's size; the cut-out is drawn in the overlay's image coordinates.
 */
public class MaskOverlayGraphic extends GraphicOverlay.Graphic {
    private final Bitmap cutOut;

    public MaskOverlayGraphic(GraphicOverlay overlay, SegmentationMask mask, Bitmap bitmap) {
        super(overlay);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        ByteBuffer confidences = mask.getBuffer();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            // Picks the nearest mask row. For a 512-row mask and a 1024-row bitmap, y = 3 maps to
            // 3 × 512 / 1024 = 1, and multiplying by maskWidth gives that row's first index.
            int maskRow = y * maskHeight / height * maskWidth;
            for (int x = 0; x < width; x++) {
                // The buffer holds one float per mask pixel, so the index is multiplied by
                // Float.BYTES to get a byte offset. The absolute get leaves the buffer position
                // unchanged.
                float confidence = confidences.getFloat((maskRow + x * maskWidth / width) * Float.BYTES);
                int i = y * width + x;
                // The unsigned shift keeps alpha in 0–255. Alpha 255 at a confidence of 0.5
                // becomes 127.
                int alpha = (int) ((pixels[i] >>> 24) * confidence);
                pixels[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
            }
        }
        cutOut = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(cutOut, getMatrix(), null);
    }
}
