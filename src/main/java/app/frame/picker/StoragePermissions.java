package app.frame.picker;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.solvenor.catcamera.frame.FrameEditActivity;

import permissions.dispatcher.PermissionUtils;

public final class StoragePermissions {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int REQUEST_STORAGE = 0;

    private StoragePermissions() {
    }

    /**
     * If the permission check passes, the grant callback runs at once. Otherwise a request is made
     * with REQUEST_STORAGE.
     */
    public static void requestStoragePermission(@NonNull FrameEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.onStoragePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_STORAGE);
        }
    }

    public static void onPermissionResult(@NonNull FrameEditActivity target, int requestCode, int[] grantResults) {
        // Only REQUEST_STORAGE, the code used in requestStoragePermission, is handled.
        if (requestCode == REQUEST_STORAGE && PermissionUtils.verifyPermissions(grantResults)) {
            target.onStoragePermissionGranted();
        }
    }
}
