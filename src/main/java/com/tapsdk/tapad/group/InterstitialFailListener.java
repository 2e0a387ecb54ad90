/*
 * Shows an auto interstitial for the pool. showSplashAd casts the delivered object, binds an
 * interaction listener and shows the ad in the Activity. The show and close callbacks report the
 * lease to the shell as shown and closed before they forward to the app's listener, while clicks
 * pass straight through. Load errors reach the app's onError only when a listener was given.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;

/**
 * The consumer of an auto interstitial: it shows the delivered ad in the Activity and passes its
 * events to the app's listener, telling the pool when it showed and closed.
 */
final class InterstitialFailListener implements FailListener {

    final MediationAutoPoolShell shell;
    final Activity activity;
    final DirichletAdNative.InterstitialAutoAdListener listener;

    InterstitialFailListener(MediationAutoPoolShell shell, Activity activity,
                             DirichletAdNative.InterstitialAutoAdListener listener) {
        this.shell = shell;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void showSplashAd(Object selected, AdShowContext context) {
        // An object that is not an interstitial throws ClassCastException, which DeliverTask
        // treats as an ad that cannot show and evicts.
        DirichletInterstitialAd ad = (DirichletInterstitialAd) selected;
        ad.setInteractionListener(new DirichletInterstitialAd.InterstitialAdInteractionListener() {
            @Override
            public void onAdShow() {
                shell.sendLeaseEvent(context.state, context.handle, context.leaseId, "shown", true, null);
                listener.onAdShow();
            }

            @Override
            public void onAdClick() {
                listener.onAdClick();
            }

            @Override
            public void onAdClose() {
                shell.sendLeaseEvent(context.state, context.handle, context.leaseId, "closed", true, null);
                listener.onAdClose();
            }
        });
        ad.show(activity);
    }

    @Override
    public void onLoadError(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
