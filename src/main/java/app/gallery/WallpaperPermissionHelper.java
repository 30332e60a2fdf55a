/*
 * Calls setAsWallpaper on the preview activity once SET_WALLPAPER is held, and asks for the
 * permission first when it is missing. The activity must pass its permission result to
 * handlePermissionResult for the grant to take effect.
 */
package app.gallery;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import android.Manifest;

import com.solvenor.catcamera.myphoto.PreviewImageActivity;

import permissions.dispatcher.PermissionUtils;

public final class WallpaperPermissionHelper {
  private WallpaperPermissionHelper() {
  }

  private static final int REQUEST_CODE = 2;

  private static final String[] WALLPAPER_PERMISSIONS =  { Manifest.permission.SET_WALLPAPER };

  public static void requestWallpaperPermission(@NonNull PreviewImageActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, WALLPAPER_PERMISSIONS)) {
      target.setAsWallpaper();
    } else {
      ActivityCompat.requestPermissions(target,
              WALLPAPER_PERMISSIONS,
              REQUEST_CODE);
    }
  }


  public static void handlePermissionResult(
      @NonNull PreviewImageActivity target, int requestCode, int[] grantResults) {
    // Proceeds only for this request code and only when every permission was granted.
    if (requestCode == REQUEST_CODE && PermissionUtils.verifyPermissions(grantResults)) {
      target.setAsWallpaper();
    }
  }
}
