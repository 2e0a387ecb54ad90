/*
 * Wraps a RewardAdBridge for the app. The constructor stores this wrapper in the bridge's adRef.
 * Show, validity, destroy, extras and bid notices each hand off to the bridge, and the notices go
 * through its bidHooks with the bridge as the subject.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded reward video, as the app holds it.
 */
public class DirichletRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);
    }

    private final RewardAdBridge bridge;

    public DirichletRewardVideoAd(RewardAdBridge bridge) {
        this.bridge = bridge;
        bridge.adRef.set(this);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        // The listener is stored on the bridge rather than here, so any code that reads
        // rewardListener on the bridge sees the latest value, whether it was set before or after
        // show.
        bridge.rewardListener = listener;
    }

    public void show(Activity activity) {
        bridge.show(activity);
    }

    public boolean isValid() {
        return bridge.isValid();
    }

    public void destroy() {
        bridge.destroy();
    }

    public Map<String, Object> getDirichletExtraInfo() {
        return bridge.getExtras();
    }

    public void sendWinNotification(long secondPrice) {
        bridge.bidHooks.reportSecondPrice(bridge, secondPrice);
    }

    public void sendLossNotification(long winPrice, String lossReason, String winBidder) {
        bridge.bidHooks.reportWinPrice(bridge, winPrice, lossReason, winBidder);
    }
}
