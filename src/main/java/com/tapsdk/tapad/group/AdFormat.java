package com.tapsdk.tapad.group;

/**
 * The ad formats; name() is sent as ad_format and names the adapter loaders.
 */
public enum AdFormat {
    Banner("Banner"),
    ExpressFeedAd("ExpressFeed"),
    InterstitialAd("Interstitial"),
    NativeFeedAd("NativeFeed"),
    RewardedAd("Rewarded"),
    SplashAd("Splash");

    /** The format part of a loader's name, Tap&lt;NET&gt;&lt;loaderName&gt;AdLoader. */
    public final String loaderName;

    AdFormat(String loaderName) {
        this.loaderName = loaderName;
    }
}
