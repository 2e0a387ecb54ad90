/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

public interface ExpressInterstitialListener {

    void onAdCacheSuccess();

    void onAdCacheFailed();

    void onADLoaded();

    void onLpClosed();

    void onAdClick();

    void onAdClose();

    void onAdFailed(int code, String message);

    void onNoAd(int code, String message);

    void onADExposed();

    void onADExposureFailed();
}
