/*
 * Walks LoadingDialog through the states its callers set. After resetState and a progress value it
 * shows the loading message and the bar value. It then shows the ready and error messages, and the
 * close button dismisses it.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import app.camera.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    @Test
    public void showsTheDownloadStatesTheCallersReport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        // As the download callbacks drive it: started, progress, then completed or failed.
        dialog.show();
        // resetState comes before setProgress, matching the started-then-progress order of the
        // download callbacks.
        dialog.resetState();
        dialog.setProgress(40);
        assertEquals(activity.getString(AppResources.string.msg_loading), dialog.messageView.getText().toString());
        assertEquals(40, dialog.progressBar.getProgress());
        dialog.showReady();
        assertEquals(activity.getString(AppResources.string.msg_ready), dialog.messageView.getText().toString());
        dialog.showError();
        assertEquals(activity.getString(AppResources.string.msg_error), dialog.messageView.getText().toString());
        dialog.closeButton.performClick();
        assertFalse(dialog.isShowing());
    }
}
