/*
 * Shows a delivered reward video in the stored Activity and relays its events to the app's auto
 * listener. Before show is called it installs an interaction listener that sends the lease's
 * "shown" and "closed" events to the shell, using the state, handle and lease id carried in the
 * show context, and only then calls the matching app callback. Clicks and reward verification go
 * straight to the app. Load errors reach the app listener when one is set.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

/**
 * The consumer of an auto reward video: it shows the delivered ad in the Activity and passes its
 * events and reward to the app's listener, telling the pool when it showed and closed.
 */
final class RewardVideoFailListener implements FailListener {

    final MediationAutoPoolShell shell;
    final Activity activity;
    final DirichletAdNative.RewardVideoAutoAdListener listener;

    RewardVideoFailListener(MediationAutoPoolShell shell, Activity activity,
                            DirichletAdNative.RewardVideoAutoAdListener listener) {
        this.shell = shell;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void showSplashAd(Object selected, AdShowContext context) {
        // The cast assumes the pool delivered a DirichletRewardVideoAd; any other type throws
        // ClassCastException before anything is shown.
        DirichletRewardVideoAd ad = (DirichletRewardVideoAd) selected;
        // Installed before ad.show(activity), so the listener is already in place when the ad
        // starts reporting events.
        ad.setRewardAdInteractionListener(new DirichletRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                // The shell hears of the show first, then the app.
                shell.sendLeaseEvent(context.state, context.handle, context.leaseId, "shown", true, null);
                listener.onAdShow();
            }

            @Override
            public void onAdClick() {
                listener.onAdClick();
            }

            @Override
            public void onAdClose() {
                // The close is sent to the shell before the app's onAdClose runs.
                shell.sendLeaseEvent(context.state, context.handle, context.leaseId, "closed", true, null);
                listener.onAdClose();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code,
                                       String msg) {
                listener.onRewardVerify(rewardVerify, rewardAmount, rewardName, code, msg);
            }
        });
        ad.show(activity);
    }

    @Override
    public void onLoadError(int code, String message) {
        // With no app listener the error is dropped.
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
