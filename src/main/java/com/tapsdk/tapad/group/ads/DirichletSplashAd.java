/*
 * App-facing handle of a SplashAd. The constructor stores this wrapper in the ad's adRef, and the
 * listener is kept on the ad, whose onShow, onClick and onClose post to it on the main handler.
 * Show, destroy, extras and bid notices hand off to the ad.
 */
package com.tapsdk.tapad.group.ads;

import android.view.ViewGroup;

import java.util.Map;

/**
 * A loaded splash, as the app holds it.
 */
public class DirichletSplashAd {

    public interface SplashInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    private final SplashAd ad;

    public DirichletSplashAd(SplashAd ad) {
        this.ad = ad;
        ad.adRef.set(this);
    }

    public void setSplashInteractionListener(SplashInteractionListener listener) {
        ad.splashListener = listener;
    }

    public void show(ViewGroup container) {
        ad.show(container);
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
