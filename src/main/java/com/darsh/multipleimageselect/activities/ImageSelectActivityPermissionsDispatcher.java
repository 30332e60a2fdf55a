/*
 * Runs the image screen's photo action behind the CAMERA runtime permission.
 * takePhotoWithPermissionCheck calls takePhoto at once if the permission is already granted;
 * otherwise it asks the system using request code 1. The activity must forward its result to
 * onRequestPermissionsResult, which takes the photo only when the grant results pass
 * verifyPermissions.
 */
package com.darsh.multipleimageselect.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

public final class ImageSelectActivityPermissionsDispatcher {
    private static final int REQUEST_TAKEPHOTO = 1;
    private static final String[] PERMISSION_TAKEPHOTO = {"android.permission.CAMERA"};

    private ImageSelectActivityPermissionsDispatcher() {
    }

    public static void onRequestPermissionsResult(@NonNull ImageSelectActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_TAKEPHOTO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePhoto();
                }
                break;
            // Other request codes are ignored.
            default:
                break;
        }
    }

    public static void takePhotoWithPermissionCheck(@NonNull ImageSelectActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTO)) {
            target.takePhoto();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO, REQUEST_TAKEPHOTO);
        }
    }
}
