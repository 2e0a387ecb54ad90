/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A reward video, shown over the Activity's content; closing it verifies the reward first. */
public class RewardVideoAd {

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdSkip(float playScale);

        void onAdLoaded();

        void onAdFailed(String reason);

        void onRewardVerify(boolean rewardVerify, Map<String, Object> info);
    }

    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private final StubSupport stub = new StubSupport("reward");
    private String userId = "";
    private boolean ready;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void setShowDialogOnSkip(boolean show) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtraInfo(String extraInfo) {
    }

    public void load() {
        StubSupport.MAIN.post(() -> {
            if (StubSupport.emptyId(adPlaceId)) {
                listener.onAdFailed("BD placement id is empty");
                return;
            }
            ready = true;
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        });
    }

    public boolean isReady() {
        return ready && !stub.destroyed;
    }

    /**
     * Closing the box in this stub always reports full play: playCompletion, a verified reward and
     * a play scale of 1, however soon it is closed. The real SDK ties these to how much of the
     * video was played.
     */
    public void show(Activity activity) {
        StubSupport.present(activity.findViewById(android.R.id.content), activity, "BD reward",
                listener::onAdClick, () -> {
                    listener.playCompletion();
                    Map<String, Object> info = new HashMap<>();
                    info.put("userId", userId);
                    listener.onRewardVerify(true, info);
                    listener.onAdClose(1f);
                });
        listener.onAdShow();
    }

    public String getECPMLevel() {
        return stub.ecpmLevel();
    }

    public void biddingSuccess(LinkedHashMap<String, Object> secondInfo, BiddingListener listener) {
        stub.win(secondInfo);
    }

    public void biddingFail(LinkedHashMap<String, Object> winInfo, BiddingListener listener) {
        stub.loss(winInfo);
    }
}
