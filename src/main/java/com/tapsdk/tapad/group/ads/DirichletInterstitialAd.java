/*
 * Wraps an InterstitialAd for the app. The constructor stores this wrapper in the ad's adRef.
 * Show, validity, destroy, extras and the win or loss notices all pass straight to the ad or its
 * bid hooks.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded interstitial, as the app holds it.
 */
public class DirichletInterstitialAd {

    public interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    private final InterstitialAd ad;

    public DirichletInterstitialAd(InterstitialAd ad) {
        this.ad = ad;
        ad.adRef.set(this);
    }

    /**
     * The listener is kept on the ad itself, so a second call replaces the first.
     */
    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        ad.interstitialListener = listener;
    }

    public void show(Activity activity) {
        ad.show(activity);
    }

    public boolean isValid() {
        return ad.isValid();
    }

    public void destroy() {
        ad.destroy();
    }

    public Map<String, Object> getDirichletExtraInfo() {
        return ad.getExtras();
    }

    public void sendWinNotification(long secondPrice) {
        ad.bidHooks.reportSecondPrice(ad, secondPrice);
    }

    public void sendLossNotification(long winPrice, String lossReason, String winBidder) {
        ad.bidHooks.reportWinPrice(ad, winPrice, lossReason, winBidder);
    }
}
