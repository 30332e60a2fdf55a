/*
 * Puts the image list behind the read-storage permission. requestStoragePermission either opens
 * the list at once or asks the system. The activity's permission callback must pass the result on
 * to handlePermissionResult, so that a grant can open the list.
 */
package app.permission;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.elrelin.neonphotoeffect.ui.main.MainActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * The neon hub's storage permission: openImageList runs once READ_EXTERNAL_STORAGE is held.
 */
public final class StoragePermissionHelper {
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};

    private static final int REQUEST_CODE_STORAGE = 1;

    private StoragePermissionHelper() {}

    public static void requestStoragePermission(@NonNull MainActivity target) {
        // Held already: the list opens at once. Otherwise it opens from the result below.
        if (PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
            target.openImageList();
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
        }
    }

    public static void handlePermissionResult(@NonNull MainActivity target, int requestCode, int[] grantResults) {
        // A result with another request code, or with any permission denied, leaves the list
        // unopened.
        if (requestCode == REQUEST_CODE_STORAGE && PermissionUtils.verifyPermissions(grantResults)) {
            target.openImageList();
        }
    }
}
