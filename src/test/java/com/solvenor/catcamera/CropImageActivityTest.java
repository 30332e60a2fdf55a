/*
 * Writes a 400x300 red JPEG to the cache dir and opens the crop screen on it under "image_path".
 * It waits for the image to load, picks the 16:9 ratio and crops. The result must be RESULT_OK
 * with "crop_file_path" naming a file at the full width and the 16:9 height.
 */
package com.solvenor.catcamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    @Test
    public void cropAtAChosenRatioReturnsTheCroppedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As the editors open it: the picked file's path under "image_path".
        Intent intent = new Intent(context, CropImageActivity.class).putExtra("image_path", photo.getAbsolutePath());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // The image loads off the main thread; the screen takes touches again once it is in.
        for (int i = 0; i < 500 && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0; i++) {
            // At most 500 tries at 10 ms, about 5 seconds, idling the looper each time so the
            // loader's posted callback can clear the flag.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }

        // Position 3 must be the 16:9 entry; the label check pins that, so a reordered list fails
        // here and not at the size check.
        RecyclerView.ViewHolder row = activity.ratioList.findViewHolderForAdapterPosition(3);
        assertEquals("16:9", ((TextView) row.itemView.findViewById(app.camera.AppResources.ViewIds.tv_ratio)).getText().toString());
        row.itemView.performClick();
        activity.cropButton.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap crop = BitmapFactory.decodeStream(new FileInputStream(shadowOf(activity).getResultIntent().getStringExtra("crop_file_path")));
        // The source is 4:3, taller than 16:9, so the crop keeps the whole 400 px width and cuts
        // the height.
        assertEquals(400, crop.getWidth());
        // 400 × 9 / 16 = 225; the delta of 1 allows for rounding in the crop rectangle.
        assertEquals(225, crop.getHeight(), 1);
    }
}
