/*
 * Sets up the whole process: installs multidex, publishes itself as a static singleton, and tracks
 * whether any of the app's activities is visible. It does the tracking by registering itself for
 * activity lifecycle callbacks and counting starts against stops. onCreate also prepares the photo
 * directory on older Android versions and initialises the sticker catalog, preferences and ad
 * SDKs.
 */
package com.solvenor.catcamera;

import androidx.multidex.MultiDex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.ads.InterstitialWaterfall;
import app.config.PhotoFileUtils;
import app.config.PrefsStore;
import app.config.StickerCatalog;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    private static App instance;
    private int startedActivityCount = 0;
    private boolean changingConfigurations = false;
    private boolean inForeground = false;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Running this in attachBaseContext loads the secondary dex files before any code that
        // depends on them runs.
        MultiDex.install(this);
    }

    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
        // Example: A starts (count 1, foreground), A opens B, B starts (2), then A stops (1); the
        // count never reaches zero, so the app stays in the foreground.
        if (startedActivityCount == 1 && !changingConfigurations) {
            inForeground = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A configuration change restarts the activity without leaving the app
        changingConfigurations = activity.isChangingConfigurations();
        startedActivityCount--;
        // During a rotation, the stop reports isChangingConfigurations as true, so reaching zero
        // does not mark the app as backgrounded; the restart then brings the count back to 1.
        if (startedActivityCount == 0 && !changingConfigurations) {
            inForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        registerActivityLifecycleCallbacks(this);

        // Q is API 29, and the directory is created only on versions below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PhotoFileUtils.ensurePhotoDir();
        }

        StickerCatalog.init(this);
        PrefsStore.getInstance().init(this);
        InterstitialWaterfall.getInstance().initSdks(this);
    }

}
