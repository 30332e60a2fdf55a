/*
 * Holds static ad settings: interstitial unit ids, app ids, test device values and one mutable
 * flag. InterstitialAdManager reads interstitialUnitIdMirror, adMobAppId and testAdsEnabled from
 * here.
 */
package app.ads;

public class AdConfig {

    public static final String primaryInterstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_1";
    public static final String primaryInterstitialAltId = "";
    
    public static final String secondaryInterstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_2";
    public static final String secondaryInterstitialAltId = "";
    
    public static final String gmsInterstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String gmsInterstitialAltId = "";

    /**
     * Not final, so it can change at run time; while true, InterstitialAdManager.isAdReady reports
     * false and every show request closes at once without an ad.
     */
    public static boolean testAdsEnabled = false;
    
    public static final String testDeviceHash = "YOUR_TEST_DEVICE_HASH";
    public static final String testDeviceAltId = "";
    
    public static final String adMobAppId = "YOUR_ADMOB_APP_ID";
    public static final String adMobAppIdAlt = "";
    
    public static final String bannerAltId = "";
    public static final String nativeAltId = "";
    public static final String rewardedAltId = "";
    
    /**
     * InterstitialAdManager.setupAds assigns this id to its AdMob interstitial.
     */
    public static final String interstitialUnitIdMirror = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String nativeUnitIdAlt = "";
    public static final String rewardedUnitIdAlt = "";
    public static final String bannerUnitIdAlt = "";
}
