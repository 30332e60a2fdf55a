package app.frame.picker;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.solvenor.catcamera.frame.FrameEditActivity;

import permissions.dispatcher.PermissionUtils;

public final class StoragePermissions {
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_STORAGE = 0;

    private StoragePermissions() {
    }

    /**
     * If the permission check passes, the grant callback runs at once. Otherwise a request is made
     * with code 0.
     */
    public static void requestStoragePermission(@NonNull FrameEditActivity target) {
        String[] permissions = PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onStoragePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target, permissions, 0);
        }
    }

    public static void onPermissionResult(@NonNull FrameEditActivity target, int requestCode, int[] grantResults) {
        // Only request code 0, the one used in requestStoragePermission, is handled.
        if (requestCode == 0 && PermissionUtils.verifyPermissions(grantResults)) {
            target.onStoragePermissionGranted();
        }
    }
}
