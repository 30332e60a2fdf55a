package app.gallery;

import a.b.j0;
import a.l.d.a_2;

import android.Manifest;

import com.solvenor.catcamera.myphoto.PreviewImageActivity;

import h.a.g_2;

public final class WallpaperPermissionHelper {
  private WallpaperPermissionHelper() {
  }

  private static final int REQUEST_CODE = 2;

  private static final String[] WALLPAPER_PERMISSIONS =  { Manifest.permission.SET_WALLPAPER };

  /**
   * Sets the wallpaper at once when the check passes. Otherwise it asks with REQUEST_CODE and
   * waits for handlePermissionResult.
   */
  public static void requestWallpaperPermission(@j0 PreviewImageActivity target) {
    if (g_2.b(target, WALLPAPER_PERMISSIONS)) {
      target.setAsWallpaper();
    } else {
      a_2.C(target,
              WALLPAPER_PERMISSIONS,
              REQUEST_CODE);
    }
  }


  /**
   * Must be forwarded from the activity's permission result. Other request codes are ignored.
   */
  public static void handlePermissionResult(
      @j0 PreviewImageActivity target, int requestCode, int[] grantResults) {
    if (requestCode == REQUEST_CODE && g_2.f(grantResults)) {
      target.setAsWallpaper();
    }
  }
}
