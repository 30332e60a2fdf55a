/*
 * Shows a splash screen whose progress bar fills over about five seconds, then opens MainActivity
 * after an interstitial ad closes. onCreate starts a background thread that drives the bar and
 * ends by calling openMainActivity on the UI thread. Meanwhile the remote content loads run on the
 * UI thread.
 */
package com.solvenor.catcamera;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import app.ads.InterstitialWaterfall;
import app.camera.AppResources;
import app.config.AppPrefs;
import app.config.RemoteConfigLoader;

import com.solvenor.catcamera.commom.BaseActivity;

public class SplashActivity extends BaseActivity {
    private Handler handler;
    private int progressValue;
    public ProgressBar progressBar;

    public SplashActivity() {
        this.progressValue = 0;
        this.handler = new Handler();
    }

    private void updateProgress(int value) {
        this.progressBar.setProgress(value);
    }

    private void openMainActivity() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void runLoadingProgress() {
        // 100 steps of 50 ms take about 5 seconds and post the values 0 to 99. Each value is
        // copied into its own local so that each lambda sees a fixed number. An interrupted sleep
        // is printed and the loop carries on.
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(50);
                int value = i;
                runOnUiThread(() -> updateProgress(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        runOnUiThread(() -> openMainActivity());
    }

    private void loadRemoteContent() {
        RemoteConfigLoader.loadDefaults(this);
        RemoteConfigLoader.loadBackgrounds();
        RemoteConfigLoader.loadFilters();
        RemoteConfigLoader.loadFrames();
        RemoteConfigLoader.loadOverlays();
        RemoteConfigLoader.loadNewStickers();
    }

    /**
     * Left empty, so the back key does nothing while the splash runs.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_splash);

        progressBar = findViewById(AppResources.id.progressBar);

        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(AppResources.color.progress_tint), PorterDuff.Mode.SRC_IN);

        // Initialised before the progress thread starts. That thread ends in openMainActivity,
        // which shows the interstitial.
        InterstitialWaterfall.getInstance().initDefault(this);

        new Thread(() -> runLoadingProgress()).start();
        loadRemoteContent();
        // A stored 1 is reset to 0 at each start. This lets the permission dialog in
        // ShareActivity, which 1 suppresses, appear again in this session.
        int rate = AppPrefs.getRate();
        if (rate == 1) {
            AppPrefs.setRate(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
