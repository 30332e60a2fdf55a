/*
 * Runs the home screen: a navigation drawer with a toolbar toggle, feature buttons bound through
 * ButterKnife, an exit confirmation on back, and a remote config check that may refresh the
 * sticker data. Most feature buttons open the album picker with a request code, and
 * onActivityResult maps that code back to the editor that should receive the picked images.
 * onCreate sets the content view before binding and binds before the toolbar and drawer setup that
 * use the bound views. Storage access for the photo list goes through StoragePermissionHelper,
 * which also receives the permission results.
 */
package com.elrelin.neonphotoeffect.ui.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.image.CloudStickerManager;
import app.permission.StoragePermissionHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrelin.neonphotoeffect.R;
import com.elrelin.neonphotoeffect.ui.neon.NeonEffectsActivity;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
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
    @BindView(R.id.drawingViewMain)
    public DrawerLayout mDrawerLayout;
    @BindView(R.id.navigationView)
    public NavigationView mNavigationView;
    @BindView(R.id.toolBarMain)
    public Toolbar mToolbar;
    @BindView(R.id.imgBackgroundMain)
    public ImageView mImgBackground;

    /**
     * Shared singleton; fetchRemoteConfig applies settings and defaults to it before starting the
     * fetch.
     */
    private final FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede ButterKnife.bind, which finds the bound views in this content.
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        setupToolbar();

        // Drawer toggle
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar,
                R.string.nav_draw_open, R.string.nav_draw_close
        );
        // As a drawer listener the toggle animates the toolbar icon with the drawer, and syncState
        // matches the icon to the drawer's current state.
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Navigation menu click
        mNavigationView.setNavigationItemSelectedListener(item -> onNavigationItemSelected(item));

        fetchRemoteConfig();
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    // Các nút
    @OnClick(R.id.btnMoreApp)
    public void onMoreAppClick() {
        // Tries the store app first with a search for the publisher in the developer string; if
        // nothing handles that URI, startActivity throws ActivityNotFoundException and the
        // developer's web page opens instead.
        Uri uri = Uri.parse("market://search?q=pub:" + getResources().getString(R.string.developer));
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The flags depend on API level: FLAG_ACTIVITY_NEW_DOCUMENT from Lollipop on,
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET before it; NO_HISTORY means the store screen is not
        // kept once the user leaves it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myAppLinkToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            );
        } else {
            myAppLinkToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
            );
        }
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id="
                            + getResources().getString(R.string.developer))));
        }
    }

    /**
     * Picks with type 1 under request code 2008; only the first returned image goes on to
     * NeonEffectsActivity.
     */
    @OnClick(R.id.btnPhotoNeon)
    public void onPhotoNeonClick() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        // Request codes 2008, 2007, 2000 and 1004 are how onActivityResult routes the picked
        // images, so each must stay distinct and match its branch there.
        startActivityForResult(intent, 2008);
    }

    @OnClick(R.id.btnBodyShape)
    public void onBodyShapeClick() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2007);
    }

    /**
     * Needs no picker, so it starts the frames screen directly.
     */
    @OnClick(R.id.btnPhotoFrame)
    public void onPhotoFrameClick() {
        startActivity(new Intent(this, FramesActivity.class));
    }

    /**
     * Passes type 0 and a limit of 9; the whole returned list goes to CollageActivity under
     * request code 2000.
     */
    @OnClick(R.id.btnPhotoCollage)
    public void onPhotoCollageClick() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("limit", 9);
        startActivityForResult(intent, 2000);
    }

    /**
     * Same picker setup as collage, but request code 1004 sends the list to FreeStyleActivity.
     */
    @OnClick(R.id.btnFreeStyle)
    public void onFreeStyleClick() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("limit", 9);
        startActivityForResult(intent, 1004);
    }

    @OnClick(R.id.btnMyPhoto)
    public void onMyPhotoClick() {
        // Only asks for storage permission; the list screen is opened by openImageList, which
        // carries @NeedsPermission for READ_EXTERNAL_STORAGE.
        StoragePermissionHelper
                .requestStoragePermission(this);
    }

    @NeedsPermission({
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
    })
    public void openImageList() {
        startActivity(new Intent(MainActivity.this, ListImageActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK and non-null data, so a cancelled picker does nothing, and a
        // missing or empty images list is ignored too; for example, code 2000 with three images
        // starts CollageActivity with all three under "list_image".
        if (requestCode == 2008 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images != null && images.size() > 0) {
                Intent intent = new Intent(this, NeonEffectsActivity.class);
                // Only the first image's path is passed, even when the picker returned more.
                intent.putExtra("photo_path", images.get(0).path);
                startActivity(intent);
            }
        } else if (requestCode == 2007 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images != null && images.size() > 0) {
                Intent intent = new Intent(this, BodyShapeTestActivity.class);
                intent.putExtra("image_path", images.get(0).path);
                startActivity(intent);
            }
        } else if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images != null && images.size() > 0) {
                Intent intent = new Intent(this, CollageActivity.class);
                intent.putExtra("list_image", images);
                startActivity(intent);
            }
        } else if (requestCode == 1004 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images != null && images.size() > 0) {
                Intent intent = new Intent(this, FreeStyleActivity.class);
                intent.putExtra("list_image", images);
                startActivity(intent);
            }
        }
    }

    // ================== Navigation callbacks (methods) ==================

    private boolean onNavigationItemSelected(MenuItem item) {
        // Closes the drawer before acting so it is not left open behind the next screen; returning
        // true marks the item handled and shown as selected, and false is returned for any other
        // item.
        mDrawerLayout.closeDrawers();

        int id = item.getItemId();
        if (id == R.id.moreAppNav) {
            onMoreAppClick(); // dùng chung logic với nút More App
            return true;
        } else if (id == R.id.shareNav) {
            shareApp();
            return true;
        }
        return false;
    }

    // ================== Dialog callback ==================

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    // ================== Remote config callback ==================

    private void onRemoteConfigFetched(Task<Boolean> task) {
        // Runs when the fetch completes, whether it succeeded or failed, so this reads whatever
        // config is active: freshly fetched, previously activated, or the XML default.
        long cloudVersion = mRemoteConfig.getLong("neon_effect_sticker_version");
        CloudStickerManager.getInstance().setCloudVersion(cloudVersion);

        // The version is saved only after a successful download, so a failed download leaves the
        // stored version as it was.
        if (CloudStickerManager.getInstance().isTreeOutdated(this)) {
            CloudStickerManager.getInstance().downloadTree(this, new CloudStickerManager.TreeDownloadCallback() {
                @Override
                public void onSuccess() {
                    CloudStickerManager.getInstance().saveCloudVersion(cloudVersion);
                }

                @Override
                public void onError() {
                    // ignore
                }
            });
        }
    }

    // ================== Actions ==================

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.elrelin.neonphotoeffect");
        startActivity(shareIntent);
    }

    private void showExitDialog() {
        // The positive button carries the cancel label and only dismisses; the negative one,
        // labelled exit, finishes the activity.
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.confirm_exit))
                .setMessage(getString(R.string.exit_message))
                .setPositiveButton(getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss())
                .setNegativeButton(getString(R.string.exit),
                        (dialog, which) -> onExitConfirmed(dialog, which))
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; with the drawer closed it shows the exit dialog and
        // never calls super, so leaving always goes through the dialog.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog();
        }
    }

    // ================== Remote config ==================

    private void fetchRemoteConfig() {
        // Fetches are limited to once an hour (60 * 60 seconds); within that interval
        // fetchAndActivate keeps using cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .build();
        mRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from the XML resource answer getLong until fetched values are activated.
        mRemoteConfig.setDefaultsAsync(R.xml.remote_config_theme_default);

        mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> onRemoteConfigFetched(task));
    }

    // ================== Permissions ==================

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sends the result to the same helper that made the request in onMyPhotoClick.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
}
