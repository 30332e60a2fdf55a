/*
 * Runs the album screen's camera action behind the CAMERA runtime permission.
 * openCameraWithPermissionCheck calls openCamera at once if the permission is already granted;
 * otherwise it asks the system using request code 0. The activity must forward its result to
 * onRequestPermissionsResult, which opens the camera only when the grant results pass
 * verifyPermissions.
 */
package com.darsh.multipleimageselect.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

public final class AlbumSelectActivityPermissionsDispatcher {
    private static final int REQUEST_OPENCAMERA = 0;
    private static final String[] PERMISSION_OPENCAMERA = {"android.permission.CAMERA"};

    private AlbumSelectActivityPermissionsDispatcher() {
    }

    public static void onRequestPermissionsResult(@NonNull AlbumSelectActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENCAMERA:
                // On denial nothing happens here.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                }
                break;
            default:
                break;
        }
    }

    public static void openCameraWithPermissionCheck(@NonNull AlbumSelectActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }
    }
}
