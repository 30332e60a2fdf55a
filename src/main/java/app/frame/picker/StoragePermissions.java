package app.frame.picker;

import a.b.j0;
import a.l.d.a_2;

import com.solvenor.catcamera.frame.FrameEditActivity;

import h.a.g_2;

public final class StoragePermissions {
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_STORAGE = 0;

    private StoragePermissions() {
    }

    /**
     * If the permission check passes, the grant callback runs at once. Otherwise a request is made
     * with code 0.
     */
    public static void requestStoragePermission(@j0 FrameEditActivity target) {
        String[] permissions = PERMISSIONS;
        if (g_2.b(target, permissions)) {
            target.onStoragePermissionGranted();
        } else {
            a_2.C(target, permissions, 0);
        }
    }

    public static void onPermissionResult(@j0 FrameEditActivity target, int requestCode, int[] grantResults) {
        // Only request code 0, the one used in requestStoragePermission, is handled.
        if (requestCode == 0 && g_2.f(grantResults)) {
            target.onStoragePermissionGranted();
        }
    }
}
