/*
 * Home screen that routes each feature button to a picker or a screen. Most buttons show an
 * interstitial ad first and do the real work only in the ad-closed callback. Picker-based features
 * start the album selector with a request code, and onActivityResult maps each code to its target
 * screen, passing along the chosen images. A back press also shows an ad and then an exit dialog
 * that offers a store link. Store links try a market URI first and fall back to a web URL, and
 * each feature logs an item event under one shared event name.
 */
package com.solvenor.catcamera;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.ads.InterstitialWaterfall;
import app.camera.AppResources;
import app.camera.PermissionHelper;
import app.neon.editor.EditorConstants;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.collage.CollageActivity;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.FramesActivity;
import com.solvenor.catcamera.freestyle.FreeStyleActivity;
import com.solvenor.catcamera.myphoto.ListImageActivity;
import com.solvenor.catcamera.test.BodyShapeTestActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import java.util.ArrayList;

@RuntimePermissions
public class MainActivity extends BaseActivity {


    /**
     * Maximum number of images the album picker may return for the collage and free style
     * features.
     */
    public static final int MAX_IMAGE_LIMIT = 9;
    /**
     * Event name shared by every log from this screen; logEvent sends it along with each item id
     * and name.
     */
    private static final String MAIN_EVENT_NAME = "main_event";

    /**
     * Must run after setContentView in onCreate, because the buttons are looked up in that layout.
     */
    private void bindClickListeners() {
        findViewById(AppResources.id.btnPhotoEditor).setOnClickListener(this::onPhotoEditorButtonClick);
        findViewById(AppResources.id.btnBodyShape).setOnClickListener(this::onBodyShapeButtonClick);
        findViewById(AppResources.id.btnPhotoCollage).setOnClickListener(this::onPhotoCollageButtonClick);
        findViewById(AppResources.id.btnAbout).setOnClickListener(this::onAboutButtonClick);
        findViewById(AppResources.id.btnPhotoFrame).setOnClickListener(this::onPhotoFrameButtonClick);
        findViewById(AppResources.id.btnMyPhoto).setOnClickListener(this::onMyPhotoButtonClick);
        findViewById(AppResources.id.btnMoreApp).setOnClickListener(this::onMoreAppButtonClick);
        findViewById(AppResources.id.btnFreeStyle).setOnClickListener(this::onFreeStyleButtonClick);
    }

    private void showExitDialog() {
        // Shown only after the back-press ad closes. Download opens the store page for the package
        // named in its listener, and Exit finishes this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(AppResources.DrawableIds.ic_sticker_maker)
                .setTitle("Personal Sticker Maker")
                .setView(AppResources.layout.dialog_exit)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarketApp(MainActivity.this, "com.example.stickermaker");
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void onPhotoEditorButtonClick(View view) {
        openPhotoEditor();
    }

    private void onBodyShapeButtonClick(View view) {
        onBodyShapeClick();
    }

    private void onPhotoCollageButtonClick(View view) {
        onPhotoCollageClick();
    }

    private void onAboutButtonClick(View view) {
        openAbout();
    }

    private void onPhotoFrameButtonClick(View view) {
        onPhotoFrameClick();
    }

    private void onMyPhotoButtonClick(View view) {
        onMyPhotoClick();
    }

    private void onMoreAppButtonClick(View view) {
        onMoreAppClick();
    }

    private void onFreeStyleButtonClick(View view) {
        onFreeStyleClick();
    }

    private void logEvent(String itemId, String name) {
        logItemEvent(itemId, name, MAIN_EVENT_NAME);
    }

    public void onBodyShapeClick() {
        // The picker opens only when the ad waterfall calls onAdClosed, so navigation always waits
        // for that callback.
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(MainActivity.this, AlbumSelectActivity.class);
                intent.putExtra("type", 1);
                // Request code 2007 tells onActivityResult to open the body shape test with the
                // first picked image.
                startActivityForResult(intent, 2007);
                logEvent("body_shape", "Body Shape");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch needs RESULT_OK and non-null data, so cancelled picks do nothing. Request
        // codes: 2000 collage, 2006 photo editor, 2007 body shape, 1004 free style.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> arrayList = data.getParcelableArrayListExtra("images");
            // An empty selection is ignored instead of opening a screen with no images.
            if (arrayList.size() > 0) {
                Intent intent = new Intent(this, CollageActivity.class);
                intent.putExtra("list_image", arrayList);
                this.startActivity(intent);
            }
        } else if (requestCode == 2006 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> arrayList = data.getParcelableArrayListExtra("images");
            if (arrayList.size() > 0) {
                Intent intent = new Intent(this, PhotoEditorActivity.class);
                intent.putExtra("list_image", arrayList);
                this.startActivity(intent);
            }
        } else if (requestCode == 2007 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> arrayList = data.getParcelableArrayListExtra("images");
            if (arrayList.size() > 0) {
                Intent intent = new Intent(this, BodyShapeTestActivity.class);
                // Only the first image's path is passed, as a single image_path extra; the other
                // branches pass the whole list as list_image.
                intent.putExtra("image_path", arrayList.get(0).path);
                this.startActivity(intent);
            }
        } else if (requestCode == 1004 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> arrayList = data.getParcelableArrayListExtra("images");
            if (arrayList.size() > 0) {
                Intent intent = new Intent(this, FreeStyleActivity.class);
                intent.putExtra("list_image", arrayList);
                this.startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; the exit dialog, reached after the ad, makes
        // that choice.
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                // The ad can close after this activity has been destroyed, and a dialog cannot be
                // shown on a destroyed activity's window.
                if (!isDestroyed()) {
                    showExitDialog();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_main);
        bindClickListeners();
    }

    public void onFreeStyleClick() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(MainActivity.this, AlbumSelectActivity.class);
                intent.putExtra("type", 0);
                // Collage and free style send type 0 with a limit of 9; the photo editor and body
                // shape send type 1 with no limit.
                intent.putExtra("limit", MAX_IMAGE_LIMIT);
                // Request code 1004 sends the selection to FreeStyleActivity.
                startActivityForResult(intent, 1004);
                logEvent("free_style", "Free Style");
            }
        });
    }

    public void onMoreAppClick() {
        // Searches the store app for apps published under the developer name string resource.
        Uri uri = Uri.parse("market://search?q=pub:" + getResources().getString(AppResources.string.developer_name));
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY with MULTIPLE_TASK opens the store in its own task and drops it from history
        // once the user leaves. NEW_DOCUMENT needs API 21, so older versions use
        // CLEAR_WHEN_TASK_RESET in its place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // If no installed app handles market URIs, the same developer search opens as a web
            // page.
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getResources().getString(AppResources.string.developer_name))));
        }
        // Runs after either route has started; unlike the other features, no ad is shown first.
        logEvent("more_app", "More app");
    }

    public void onMyPhotoClick() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                // Storage access is requested through PermissionHelper, which also receives the
                // outcome in onRequestPermissionsResult.
                PermissionHelper.requestStoragePermissions(MainActivity.this);
                logEvent("my_photo", "My Photo");
            }
        });
    }

    public void onPhotoCollageClick() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(MainActivity.this, AlbumSelectActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("limit", MAX_IMAGE_LIMIT);
                // Request code 2000 sends the selection to CollageActivity.
                startActivityForResult(intent, 2000);
                logEvent("photo_collage", "Photo Collage");
            }
        });

    }

    public void onPhotoFrameClick() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                // Frames open directly without the album picker, so no request code or result
                // handling is involved.
                Intent intent = new Intent(MainActivity.this, FramesActivity.class);
                startActivity(intent);
                logEvent("photo_frame", "Photo Frame");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionHelper match the request code and act on the grant results.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    public void openMyPhotoList() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                MainActivity.this.startActivity(new Intent(MainActivity.this, ListImageActivity.class));
            }

        });
    }

    public void openAbout() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                // Stays null if the package lookup fails, and the extra then carries null.
                String versionName = null;
                try {
                    // Flag 0 asks for basic package info, which already includes versionName.
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                MainActivity
                        .this.startActivity(new Intent(MainActivity.this, AboutActivity.class).putExtra(EditorConstants.VERSION_NAME_KEY, versionName));
                logEvent("about", "About");
            }
        });
    }


    public void openPhotoEditor() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(MainActivity.this, AlbumSelectActivity.class);
                intent.putExtra("type", 1);
                // Request code 2006 routes the result to PhotoEditorActivity with the whole picked
                // list.
                startActivityForResult(intent, 2006);
                logEvent("photo_editor", "Photo Editor");
            }
        });

    }

    /**
     * Opens the store details page for packageName through the given context, using the same flags
     * and fallback as onMoreAppClick.
     */
    public void openMarketApp(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // The fallback has no catch of its own, so an exception here propagates to the
            // dialog's click handler.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
