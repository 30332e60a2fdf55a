/*
 * Runs a timed bar on a background thread while onCreate sets up ads, remote config defaults and
 * the rate flag. When the bar ends, the UI thread shows an interstitial. Only its close callback
 * opens MainActivity and finishes this screen.
 */
package com.elrelin.neonphotoeffect.ui.splash;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;

import app.ads.InterstitialWaterfall;
import app.config.AppPrefs;
import app.config.RemoteConfigLoader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrelin.neonphotoeffect.R;
import com.elrelin.neonphotoeffect.ui.main.MainActivity;
import com.solvenor.catcamera.commom.BaseActivity;

/**
 * The neon app's splash: the bar steps 0..99 every 50 ms on a worker thread, then an interstitial
 * runs before the neon hub opens.
 */
public class SplashActivity extends BaseActivity {
    @BindView(R.id.progressBarSplash)
    public ProgressBar mProgressBarSplash;

    private void openMainActivity() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // CLEAR_TOP drops any activities above an existing MainActivity, and finish()
                // removes the splash, so back from the hub does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void runLoadingProgress() {
        // 100 steps of 50 ms each make about five seconds; the last value shown is 99.
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(50);
                // Copied to an effectively final local so the lambda captures this step's value.
                int value = i;
                runOnUiThread(() -> mProgressBarSplash.setProgress(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The loop runs on a worker thread, so the ad and the activity start are handed to the UI
        // thread.
        runOnUiThread(() -> openMainActivity());
    }

    /**
     * Back is ignored so the splash cannot be left before loading ends.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neon_splash);
        ButterKnife.bind(this);

        mProgressBarSplash.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress_tint), PorterDuff.Mode.SRC_IN);

        // Set up before the loading thread starts, about five seconds before showInterstitialAd is
        // called.
        InterstitialWaterfall.getInstance().initDefault(this);

        new Thread(() -> runLoadingProgress()).start();
        RemoteConfigLoader.loadDefaults(this);
        // A stored 1 is reset to 0 on each launch; -1 is kept.
        if (AppPrefs.getRate() == 1) {
            AppPrefs.setRate(0);
        }
    }
}
