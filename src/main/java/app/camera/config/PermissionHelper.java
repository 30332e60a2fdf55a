/*
 * Asks the system, on behalf of the given activity, for the write and read external storage
 * permissions together under one fixed request code, so the answer comes back to that activity's
 * permission-result callback with that code.
 */
package app.camera.config;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * Storage permission request for screens other than the hub (app.camera.PermissionHelper serves the hub).
 */
public final class PermissionHelper {
    private static final int REQUEST_CODE_STORAGE = 1;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private PermissionHelper() {
    }

    public static void requestPermission(@NonNull Activity target) {
        ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
    }
}
