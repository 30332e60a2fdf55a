/*
 * Shows interstitial ads from Facebook Audience Network and AdMob through one lazily created
 * shared instance. initializeSdks starts both SDKs, and setupAds builds both ad objects with their
 * listeners and starts a Facebook load. showInterstitial then picks a loaded ad, preferring
 * Facebook, once fullAdIntervalMs has passed since the last close. The caller's AdCloseListener is
 * either called at once when no ad is shown or kept in a field for the dismiss callbacks to call.
 * A failed Facebook load retries Facebook once and then loads AdMob, with facebookFallback
 * tracking that retry.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import app.dialog.LoadingDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAdManager {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static InterstitialAdManager instance;

    private com.google.android.gms.ads.InterstitialAd adMobAd;
    private InterstitialAd facebookAd;
    /**
     * Set only by a showInterstitial call that passes both checks; both dismiss callbacks call it,
     * so a newer listener replaces an older one.
     */
    private AdCloseListener closeListener;
    /**
     * The first Facebook load error sets this and retries Facebook; while it stays true, each
     * further error loads AdMob instead, until showInterstitial resets it.
     */
    private boolean facebookFallback = false;

    /**
     * elapsedRealtime of the last ad dismissal, not of the show; it starts at 0, so the first ad
     * passes once the device has been up longer than fullAdIntervalMs.
     */
    private long lastShownTime;
    /**
     * Minimum gap in ms between a dismissal and the next ad, for example a close at 100000 blocks
     * shows until after 140000.
     */
    private long fullAdIntervalMs = 40000;
    /**
     * How long the loading dialog stays up before a Facebook ad shows.
     */
    private long dialogDelayMs = 2000;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    private long getFullAdIntervalMs() {
        return fullAdIntervalMs;
    }

    public interface AdShowCallback {
        void showAd();
    }

    /**
     * The test flag forces false, and with it showInterstitial treats every call as having no ad
     * loaded.
     */
    public boolean isAdReady() {
        if (AdConfig.testAdsEnabled) {
            return false;
        }
        if (adMobAd != null && adMobAd.isLoaded()) {
            return true;
        } else if (facebookAd != null && facebookAd.isAdLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * Only a loaded ad is destroyed; an ad object that has not loaded is left alone.
     */
    public void destroyFacebookAd() {
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            facebookAd.destroy();
        }
    }

    private static final String logTag = "InterstitialAdManager";

    /**
     * Requests only when nothing is loaded, so a loaded ad is kept; the log line runs either way.
     */
    private void loadAdMobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (adMobAd != null && !adMobAd.isLoaded()) {
            adMobAd.loadAd(adRequest);
        }
        Log.e(logTag, "loadAdModFullGoogle: ");
    }

    private void loadFacebookAd() {
        if (facebookAd != null && !facebookAd.isAdLoaded()) {
            Log.e(logTag, "loadFacebook: ");
            facebookAd.loadAd();
        }
    }

    /**
     * Both ad fields stay null until this runs, so before it isAdReady returns false and
     * showInterstitial shows nothing.
     */
    public void setupAds(final Context context) {
        // Initialize Facebook Interstitial Ad
        facebookAd = new InterstitialAd(context, "");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Records the close time for the interval check, then preloads the next Facebook
                // ad.
                if (closeListener != null) {
                    closeListener.onAdClosed();
                }
                lastShownTime = SystemClock.elapsedRealtime();
                loadFacebookAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(logTag, "mFacebook onError: " + adError.getErrorMessage() + "===" + adError.getErrorCode());
                // Example: two errors in a row after a show leave facebookFallback true and an
                // AdMob request started.
                if (!facebookFallback) {
                    facebookFallback = true;
                    loadFacebookAd();
                }else{
                    loadAdMobAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(logTag, "mFacebook onAdLoaded: ");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        facebookAd.setAdListener(interstitialAdListener);
        loadFacebookAd();

        // Initialize AdMob Interstitial Ad
        adMobAd = new com.google.android.gms.ads.InterstitialAd(context);
        adMobAd.setAdUnitId(AdConfig.interstitialUnitIdMirror);
        AdListener adMobListener = new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                if (closeListener != null) {
                    closeListener.onAdClosed();
                }
                lastShownTime = SystemClock.elapsedRealtime();
                loadFacebookAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(logTag, "mAdModGoogle onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.e(logTag, "mAdModGoogle onAdLoaded: " + (adMobAd.isLoaded()));
            }

            @Override
            public void onAdLeftApplication() {
            }
        };
        // No AdMob load starts here; the only AdMob request in this class comes from the Facebook
        // listener's error path.
        adMobAd.setAdListener(adMobListener);
    }

    public void initializeSdks(final Context context) {
        // Initialize AdMob SDK
        MobileAds.initialize(context, AdConfig.adMobAppId);

        // Initialize Facebook SDK
        AudienceNetworkAds.initialize(context.getApplicationContext());
        AudienceNetworkAds.isInAdsProcess(context);
        AdSettings.addTestDevice("");
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        AdSettings.setVideoAutoplay(true);
        AdSettings.setTestMode(false);
        AdSettings.setDebugBuild(false);
        AdSettings.setVisibleAnimation(false);
    }

    public void setDialogDelayMs(long timeShowDialog) {
        dialogDelayMs = timeShowDialog;
    }

    public void setFullAdIntervalMs(long timeShowFull) {
        fullAdIntervalMs = timeShowFull;
    }

    public void showInterstitial(final Context context, AdCloseListener adCloseListener) {

        // adCloseListener is called at once when no ad is ready or the interval has not passed;
        // otherwise it is stored for the dismiss callback of the shown ad.
        if (isAdReady()) {
            // Strict comparison: with an interval of 40000 and a last close at 100000, a call at
            // 140000 is refused and one at 140001 shows.
            if (SystemClock.elapsedRealtime() - lastShownTime > getFullAdIntervalMs()) {
                Log.e(logTag, "showInterstitialAd:1 ");
                // Each show resets the retry state, so the next Facebook load error retries
                // Facebook before loading AdMob.
                facebookFallback = false;
                closeListener = adCloseListener;
                // Facebook takes priority and shows after the loading dialog; AdMob shows at once.
                if (facebookAd != null && facebookAd.isAdLoaded()) {
                    preloadThenRun(context, new AdShowCallback() {
                        @Override
                        public void showAd() {
                            facebookAd.show();
                        }
                    });
                } else if (adMobAd != null && adMobAd.isLoaded()) {
                    adMobAd.show();
                } else {
                    adCloseListener.onAdClosed();
                }
            } else {
                Log.e(logTag, "showInterstitialAd:2 ");
                adCloseListener.onAdClosed();
            }
        } else {
            Log.e(logTag, "showInterstitialAd:3 ");
            adCloseListener.onAdClosed();
            // Nothing was loaded, so a Facebook load starts for the next call; AdMob is not
            // requested here.
            loadFacebookAd();
        }
    }

    public interface AdCloseListener {
        void onAdClosed();
    }

    // Shows a loading dialog for dialogDelayMs, then runs the callback
    private void preloadThenRun(Context activity, final AdShowCallback callback) {
        final LoadingDialog dialog = new LoadingDialog(activity);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            callback.showAd();
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the ad still shows when dismissing the dialog throws.
                    callback.showAd();
                }
            }
        }, dialogDelayMs);
    }
}
