/*
 * Opens the photo list only once both storage permissions are held. requestStoragePermissions
 * opens it at once when they are already granted, and otherwise asks for them.
 * onRequestPermissionsResult must be fed the activity's result callback, and it opens the list
 * when the grant arrives.
 */
package app.camera;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.solvenor.catcamera.MainActivity;

import permissions.dispatcher.PermissionUtils;

public final class PermissionHelper {
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_CODE_STORAGE = 1;

    private PermissionHelper() {}

    public static void requestStoragePermissions(@NonNull MainActivity target) {

        if (PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
            // Already have permission, do the thing
            target.openMyPhotoList();
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
        }
    }

    public static void onRequestPermissionsResult(@NonNull MainActivity target, int requestCode, int[] grantResults) {
        // Other request codes are ignored, and if either permission is denied nothing happens, so
        // the user stays on the current screen.
        if (requestCode == REQUEST_CODE_STORAGE && PermissionUtils.verifyPermissions(grantResults)) {
            target.openMyPhotoList();
        }
    }
}
