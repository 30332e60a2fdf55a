/*
 * Keeps eight interstitial objects, four from AdMob and four from Audience Network, and runs them
 * as one fallback chain. init creates them and wires each load-failure callback to the next tier's
 * loader, so a single loadAdMobAd1 call can walk through every tier without further calls.
 * showInterstitialAd never waits for a load: it shows whatever is already loaded, or releases the
 * caller at once when nothing is ready or the minimum interval has not passed. The shown ad's open
 * and close callbacks write lastShownTime and pass the close to closedListener, the listener
 * stored by the latest showInterstitialAd call, then restart loading at AdMob tier 1. Until init
 * runs outside test-ad mode every ad field is null, so each call just releases the caller.
 */
package app.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Runs an interstitial waterfall of four tiers, each tried as AdMob first and then Audience
 * Network. A failed load moves on in the order AdMob1, FB1, AdMob2, FB2, AdMob3, FB3, AdMob4, FB4.
 * Every close restarts loading from AdMob1.
 */
public class InterstitialWaterfall {

    private static final String TAG = "InterstitialWaterfall";

    /**
     * Filled on the first getInstance() call and returned from then on. The public constructor
     * still allows separate instances, each with its own ads and state.
     */
    private static InterstitialWaterfall instance;
    /**
     * Audience Network ads for the four tiers. Like the AdMob fields below, they stay null until
     * init runs outside test-ad mode, and every reader checks for null first.
     */
    private InterstitialAd fbAdTier4;
    private InterstitialAd fbAdTier3;
    private InterstitialAd fbAdTier2;
    private InterstitialAd fbAdTier1;

    /**
     * AdMob ads for the four tiers, fully qualified because the short name InterstitialAd is
     * imported as the Audience Network class. Each gets its unit ID and listener once per init.
     */
    private com.google.android.gms.ads.InterstitialAd adMobAd4;
    private com.google.android.gms.ads.InterstitialAd adMobAd3;
    private com.google.android.gms.ads.InterstitialAd adMobAd2;
    private com.google.android.gms.ads.InterstitialAd adMobAd1;

    /**
     * Written by all eight open and display callbacks and by setLastShownTime. It is read only by
     * the interval check in showInterstitialAd.
     */
    private long lastShownTime = 0;
    /**
     * Minimum gap between shown interstitials, in milliseconds. The default is 20 s.
     */
    private long interstitialIntervalMillis = 20000L;
    /**
     * How long the loading dialog stays up before an Audience Network ad is shown, in
     * milliseconds. 0 disables the dialog.
     */
    private long dialogTimeMillis = 1000L;
    /**
     * Set only in showInterstitialAd, just before an ad is shown, and never set back to null.
     * Every later close or dismiss callback therefore calls the last listener stored.
     */
    private AdClosedListener closedListener;
    /**
     * Public as well as settable. Any tier's load success calls it with true. Only Audience
     * Network tier 4's onError calls it with false, which happens after every earlier tier in that
     * run has failed.
     */
    public AdLoadedListener adLoadedListener;
    /**
     * Read only by loadFbAd1. Written by setDialogFinished and reset to false at the start of each
     * non-test init.
     */
    private boolean dialogFinished = false;

    public InterstitialWaterfall() {
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Creates one shared instance lazily; every later call returns that same object.
     */
    public static InterstitialWaterfall getInstance() {
        if (instance == null) {
            instance = new InterstitialWaterfall();
        }
        return instance;
    }

    /**
     * Tests the same eight objects, in the same order, as the branch chain in showInterstitialAd.
     * When it returns true, one of those branches normally finds a loaded ad.
     */
    private boolean isAnyAdLoaded() {
        // With test ads enabled this always reports nothing loaded. showInterstitialAd then closes
        // immediately and never starts a load.
        if (AdConfig.testAdsEnabled) return false;
        return (adMobAd1 != null && adMobAd1.isLoaded())
                || (fbAdTier1 != null && fbAdTier1.isAdLoaded())

                || (adMobAd2 != null && adMobAd2.isLoaded())
                || (fbAdTier2 != null && fbAdTier2.isAdLoaded())

                || (adMobAd3 != null && adMobAd3.isLoaded())
                || (fbAdTier3 != null && fbAdTier3.isAdLoaded())

                || (adMobAd4 != null && adMobAd4.isLoaded())
                || (fbAdTier4 != null && fbAdTier4.isAdLoaded());
    }

    /**
     * Starts a waterfall run. It is called at the end of init, from every close and dismiss
     * callback, and when showInterstitialAd finds nothing ready. Later tiers load only from the
     * failure callback of the tier before them.
     */
    private void loadAdMobAd1() {
        // Skipping while a request is pending stops repeated calls from stacking requests on the
        // same unit.
        if (adMobAd1 != null && !adMobAd1.isLoading()) {
            adMobAd1.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    /**
     * Reached only from Audience Network tier 1's onError.
     */
    private void loadAdMobAd2() {
        if (adMobAd2 != null && !adMobAd2.isLoading()) {
            adMobAd2.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    /**
     * Reached only from Audience Network tier 2's onError.
     */
    private void loadAdMobAd3() {
        if (adMobAd3 != null && !adMobAd3.isLoading()) {
            adMobAd3.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    /**
     * Reached only from Audience Network tier 3's onError; this is the last AdMob step.
     */
    private void loadAdMobAd4() {
        if (adMobAd4 != null && !adMobAd4.isLoading()) {
            adMobAd4.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    /**
     * Reached only from AdMob tier 1's onAdFailedToLoad.
     */
    private void loadFbAd1() {
        // While dialogFinished is true, an AdMob tier 1 failure ends the chain here. No later tier
        // is tried and adLoadedListener gets no call.
        if (dialogFinished) return;
        if (fbAdTier1 != null) fbAdTier1.loadAd();
    }

    /**
     * Reached only from AdMob tier 2's onAdFailedToLoad. Unlike tier 1, no dialogFinished check
     * can stop this step.
     */
    private void loadFbAd2() {
        if (fbAdTier2 != null) fbAdTier2.loadAd();
    }

    /**
     * Reached only from AdMob tier 3's onAdFailedToLoad.
     */
    private void loadFbAd3() {
        if (fbAdTier3 != null) fbAdTier3.loadAd();
    }

    /**
     * Reached only from AdMob tier 4's onAdFailedToLoad. Its onError ends the run.
     */
    private void loadFbAd4() {
        if (fbAdTier4 != null) fbAdTier4.loadAd();
    }

    public void setAdLoadedListener(AdLoadedListener adLoadedListener) {
        this.adLoadedListener = adLoadedListener;
    }

    /**
     * true cuts the chain between AdMob tier 1 and Audience Network tier 1. The cut lasts until
     * the flag is set back to false or init runs again.
     */
    public void setDialogFinished(boolean dialogFinished) {
        this.dialogFinished = dialogFinished;
    }

    /**
     * Moves the start of the interval. With the 20000 ms default, calling this at t=50000 with the
     * current time allows the next show only from t=70001.
     */
    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }

    /**
     * 0 makes showLoadingThen skip the dialog and show at once. Any other value is the wait passed
     * to Handler.postDelayed.
     */
    public void setDialogTimeMillis(long timeShowDialog) {
        this.dialogTimeMillis = timeShowDialog;
    }

    /**
     * Minimum gap for the strict check in showInterstitialAd. Even a value of 0 rejects a call
     * made in the same millisecond as the last open, because 0 > 0 is false.
     */
    public void setInterstitialIntervalMillis(long timeShowFull) {
        this.interstitialIntervalMillis = timeShowFull;
    }

    /**
     * Calls listener.onAdClosed() exactly once per path: at once when nothing is shown, from the
     * ad's close callback, or from the catch if an Audience Network show() throws. listener must
     * be non-null. Tiers are tried in waterfall order.
     */
    public void showInterstitialAd(final Context activity, final AdClosedListener listener) {
        // Readiness is checked before the interval. When an ad is loaded but shown too soon, the
        // caller is released and no load starts. A new run starts only when nothing at all is
        // loaded.
        if (isAnyAdLoaded()) {
            long currentTimeMillis = System.currentTimeMillis();

            // The check is strict, and lastShownTime is set only when an ad actually opens. With
            // the 20000 ms default and a show at t=100000, the next show is allowed only from
            // t=120001. A lastShownTime of 0 lets the first call through.
            if (currentTimeMillis - lastShownTime > interstitialIntervalMillis) {
                // Ad callbacks reach the caller through this field, so it must be set before
                // show(). A later call replaces it, and only the newest listener hears the close.
                closedListener = listener;
                // AdMob tiers are shown straight away on the calling thread. Their close comes
                // back through the onAdClosed that init attached.
                if (adMobAd1 != null && adMobAd1.isLoaded()) {
                    adMobAd1.show();
                } else if (fbAdTier1 != null && fbAdTier1.isAdLoaded()) {
                    // Audience Network ads are shown only after the loading dialog ends. AdMob ads
                    // are shown directly.
                    showLoadingThen(activity,
                            new DismissCallback() {
                                @Override
                                public void onDismissed() {
                                    try {
                                        fbAdTier1.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A show() that throws produces no dismiss callback, so
                                        // the caller is released here instead.
                                        listener.onAdClosed();
                                    }
                                }
                            });
                } else if (adMobAd2 != null && adMobAd2.isLoaded()) {
                    adMobAd2.show();
                } else if (fbAdTier2 != null && fbAdTier2.isAdLoaded()) {
                    // Same path as tier 1: dialog first, then show, with the catch releasing the
                    // caller if show() throws.
                    showLoadingThen(activity,
                            new DismissCallback() {
                                @Override
                                public void onDismissed() {
                                    try {
                                        fbAdTier2.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        listener.onAdClosed();
                                    }
                                }
                            });
                } else if (adMobAd3 != null && adMobAd3.isLoaded()) {
                    adMobAd3.show();
                } else if (fbAdTier3 != null && fbAdTier3.isAdLoaded()) {
                    showLoadingThen(activity,
                            new DismissCallback() {
                                @Override
                                public void onDismissed() {
                                    try {
                                        fbAdTier3.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        listener.onAdClosed();
                                    }
                                }
                            });
                } else if (adMobAd4 != null && adMobAd4.isLoaded()) {
                    adMobAd4.show();
                } else if (fbAdTier4 != null && fbAdTier4.isAdLoaded()) {
                    showLoadingThen(activity,
                            new DismissCallback() {
                                @Override
                                public void onDismissed() {
                                    try {
                                        fbAdTier4.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        listener.onAdClosed();
                                    }
                                }
                            });
                } else {
                    // isAnyAdLoaded tested these same eight conditions. This branch therefore runs
                    // only if every ad stopped reporting loaded between that check and this chain,
                    // and the caller is still released.
                    listener.onAdClosed();
                }
            } else {
                listener.onAdClosed();
            }
        } else {
            // Nothing is ready, so the caller continues at once and the waterfall restarts for a
            // later call.
            listener.onAdClosed();
            // Without this check, ad objects left from an earlier non-test init would start
            // loading. In test-ad mode no run is started.
            if (!AdConfig.testAdsEnabled) {
                loadAdMobAd1();
            }
        }
    }

    /**
     * Only loaded Audience Network ads are destroyed. AdMob ads are left untouched.
     */
    public void destroyLoadedAds() {
        // Each tier is checked on its own, so one call destroys every loaded Audience Network ad,
        // not just the first.
        if (fbAdTier1 != null && fbAdTier1.isAdLoaded()) {
            fbAdTier1.destroy();
        }
        if (fbAdTier2 != null && fbAdTier2.isAdLoaded()) {
            fbAdTier2.destroy();
        }
        if (fbAdTier3 != null && fbAdTier3.isAdLoaded()) {
            fbAdTier3.destroy();
        }
        if (fbAdTier4 != null && fbAdTier4.isAdLoaded()) {
            fbAdTier4.destroy();
        }
    }

    /**
     * Puts a timed, non-cancelable dialog in front of an Audience Network show. Every path calls
     * dismissCallback exactly once: at once when the delay is 0 or the dialog fails to show,
     * otherwise from the posted Runnable after dialogTimeMillis.
     */
    private void showLoadingThen(Context context, final DismissCallback dismissCallback) {
        // A zero delay skips the dialog and shows the ad synchronously on the caller's thread.
        if (dialogTimeMillis == 0) {
            dismissCallback.onDismissed();
            return;
        }

        // A new dialog is built on each call. show() needs a context that can host a window, such
        // as an Activity; any other context throws into the catch below.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading ad...");
        // With both cancel options off, back presses and outside touches cannot end the dialog.
        // Only the posted Runnable closes it, so the ad always waits the full delay.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // If the dialog cannot be shown, the ad is shown at once rather than dropped.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dismissCallback.onDismissed();
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this path must run on a Looper
        // thread, normally the main thread.
        Handler handler = new Handler();
        // The Handler is local and never stored, so nothing here can remove the posted Runnable;
        // it always runs once after dialogTimeMillis.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may already be gone along with its window. The ad is shown
                        // regardless.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissCallback.onDismissed();
                    }
                },
                dialogTimeMillis);
    }

    /**
     * Passes fixed unit IDs into init. Like init, it does nothing in test-ad mode.
     */
    public void initDefault(final Context context) {
        // Only AdMob tier 1 gets a unit ID here; every other tier is passed an empty string.
        String fbUnitIdTier1 = "";
        String fbUnitIdTier2 = "";
        String fbUnitIdTier3 = "";
        String fbUnitIdTier4 = "";
        String adMobUnitIdTier1 = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        String adMobUnitIdTier2 = "";
        String adMobUnitIdTier3 = "";
        String adMobUnitIdTier4 = "";
        // Arguments follow init's order: the four Audience Network IDs, then the four AdMob IDs.
        // All are Strings, so a swapped pair would still compile.
        this.init(
        context,
        fbUnitIdTier1,
        fbUnitIdTier2,
        fbUnitIdTier3,
        fbUnitIdTier4,
        adMobUnitIdTier1,
        adMobUnitIdTier2,
        adMobUnitIdTier3,
        adMobUnitIdTier4);
    }

    /**
     * Builds every ad object and its listener before the single load at the end, so a failure
     * callback always finds the next tier's object. The parameters are the Audience Network IDs
     * for tiers 1 to 4, then the AdMob IDs for tiers 1 to 4. Calling it again replaces all eight
     * fields with new objects.
     */
    public void init(final Context context, String key_fb_tier_1, String key_fb_tier_2, String key_fb_tier_3,
            String key_fb_tier_4, String key_admob_1, String key_admob_2, String key_admob_3,
            String key_admob_4) {
        // In test-ad mode no ad objects are created, and no load is started.
        if (AdConfig.testAdsEnabled) return;

        // Clearing the flag lets an AdMob tier 1 failure fall through to Audience Network tier 1
        // again.
        this.dialogFinished = false;

        // The short name InterstitialAd resolves to the imported Audience Network class. The next
        // three lines name the same class in full.
        fbAdTier1 = new InterstitialAd(context, key_fb_tier_1);
        fbAdTier2 = new com.facebook.ads.InterstitialAd(context, key_fb_tier_2);
        fbAdTier3 = new com.facebook.ads.InterstitialAd(context, key_fb_tier_3);
        fbAdTier4 = new com.facebook.ads.InterstitialAd(context, key_fb_tier_4);

        // Waterfall: a failed load moves on to the next network / tier.
        adMobAd1 = new com.google.android.gms.ads.InterstitialAd(context);
        // The unit ID is set before any loadAd call, and loading happens only at the end of init
        // or later.
        adMobAd1.setAdUnitId(key_admob_1);
        // Tier 1 AdMob callbacks: load success reports true and failure hands over to Audience
        // Network tier 1. Open starts the interval, and close forwards to the caller and restarts
        // the run.
        adMobAd1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // May fire once for each ad that finishes loading, not once per waterfall run.
                if (adLoadedListener != null) adLoadedListener.onLoaded(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // First step of the waterfall: AdMob tier 1 failed, so try Audience Network tier
                // 1.
                loadFbAd1();
            }

            @Override
            public void onAdOpened() {
                // Starts the show interval when the ad opens, not when show() is requested.
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                if (closedListener != null) closedListener.onAdClosed();
                // Whichever tier was shown, the next load starts again from the top tier.
                loadAdMobAd1();
            }
        });

        // Audience Network tier 1 callbacks mirror the AdMob ones. onInterstitialDisplayed plays
        // the part of open, onInterstitialDismissed the part of close, and onError moves the run
        // on.
        fbAdTier1.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A shown Audience Network ad releases the caller here. This is the normal end of
                // the dialog-then-show path.
                if (closedListener != null) closedListener.onAdClosed();
                loadAdMobAd1();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Audience Network tier 1 failed, so fall through to AdMob tier 2.
                loadAdMobAd2();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adLoadedListener != null) adLoadedListener.onLoaded(true);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        adMobAd2 = new com.google.android.gms.ads.InterstitialAd(context);
        adMobAd2.setAdUnitId(key_admob_2);
        // Tier 2 AdMob callbacks, wired like tier 1 except that a failure goes to Audience Network
        // tier 2.
        adMobAd2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adLoadedListener != null) adLoadedListener.onLoaded(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadFbAd2();
            }

            @Override
            public void onAdOpened() {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                if (closedListener != null) closedListener.onAdClosed();
                loadAdMobAd1();
            }
        });

        // Tier 2 Audience Network callbacks; a failure moves on to AdMob tier 3.
        fbAdTier2.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closedListener != null) closedListener.onAdClosed();
                loadAdMobAd1();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Falls through to AdMob tier 3.
                loadAdMobAd3();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adLoadedListener != null) adLoadedListener.onLoaded(true);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Tier 3 AdMob: a failure goes to Audience Network tier 3.
        adMobAd3 = new com.google.android.gms.ads.InterstitialAd(context);
        adMobAd3.setAdUnitId(key_admob_3);
        adMobAd3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adLoadedListener != null) adLoadedListener.onLoaded(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadFbAd3();
            }

            @Override
            public void onAdOpened() {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                if (closedListener != null) closedListener.onAdClosed();
                loadAdMobAd1();
            }
        });

        fbAdTier3.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closedListener != null) closedListener.onAdClosed();
                loadAdMobAd1();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Falls through to AdMob tier 4.
                loadAdMobAd4();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adLoadedListener != null) adLoadedListener.onLoaded(true);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Tier 4 AdMob: a failure goes to Audience Network tier 4, the last step.
        adMobAd4 = new com.google.android.gms.ads.InterstitialAd(context);
        adMobAd4.setAdUnitId(key_admob_4);
        adMobAd4.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adLoadedListener != null) adLoadedListener.onLoaded(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadFbAd4();
            }

            @Override
            public void onAdOpened() {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                if (closedListener != null) closedListener.onAdClosed();
                loadAdMobAd1();
            }
        });

        // Tier 4 Audience Network callbacks. Unlike the other tiers, its onError starts no further
        // load.
        fbAdTier4.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closedListener != null) closedListener.onAdClosed();
                loadAdMobAd1();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Last tier: report that nothing could be loaded.
                if (adLoadedListener != null) adLoadedListener.onLoaded(false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adLoadedListener != null) adLoadedListener.onLoaded(true);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Only the first tier is requested here. Later tiers load only after the tier before them
        // fails.
        loadAdMobAd1();
    }

    /**
     * Initializes both SDKs and sets Audience Network's global settings. These settings are static
     * calls that apply to every ad, not to this instance alone.
     */
    public void initSdks(final Context mContext) {
        String appId = "YOUR_ADMOB_APP_ID";
        MobileAds.initialize(mContext, appId);
        // Audience Network gets the application context, while AdMob receives the context as
        // passed.
        AudienceNetworkAds.initialize(mContext.getApplicationContext());
        AudienceNetworkAds.isInAdsProcess(mContext);
        String test_device1 = "";
        AdSettings.addTestDevice(test_device1);
        // Callback mode sends integration errors to the listeners' onError. That lets them advance
        // the waterfall instead of stopping it.
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        // The remaining AdSettings calls set global playback, test and debug flags for every
        // Audience Network ad that follows.
        AdSettings.setVideoAutoplay(true);
        AdSettings.setTestMode(false);
        AdSettings.setDebugBuild(false);
        AdSettings.setVisibleAnimation(false);
    }

    /**
     * Called once per showInterstitialAd call, either at once or when the shown ad closes.
     */
    public interface AdClosedListener {
        void onAdClosed();
    }

    /**
     * true follows any tier's load success; false follows only the last tier's failure.
     */
    public interface AdLoadedListener {
        void onLoaded(boolean isLoaded);
    }

    /**
     * Run by showLoadingThen when the wait ends, or at once when no dialog is used or the dialog
     * cannot be shown.
     */
    public interface DismissCallback {
        void onDismissed();
    }
}
