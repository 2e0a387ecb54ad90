/*
 * Wraps a loaded provider reward video ad as a hosted reward session, relaying its show, click,
 * close, video, reward and download callbacks to the current event sink. The constructor attaches
 * both provider listeners at once, so events go to whichever sink setEventSink installs later,
 * starting with NONE. show hands an activity to the provider until destroy runs, and destroy only
 * drops the reference. isValid also requires the provider's own expiration to lie in the future.
 * Bid outcomes go back to the provider through sendWin and sendLoss.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJRewardSession implements AdapterHostedRewardSession {
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private TTRewardVideoAd videoAd;
    /**
     * Volatile because provider callbacks read it from whatever thread they run on. It starts as
     * NONE so callbacks never check for null.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    /**
     * videoAd must be non-null, since the constructor dereferences it at once.
     */
    TapCSJRewardSession(TTRewardVideoAd videoAd) {
        this.videoAd = videoAd;
        this.videoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                // No host view is involved, so show and click events pass null for the view.
                eventSink.onShow(null);
            }

            @Override
            public void onAdVideoBarClick() {
                eventSink.onClick(null);
            }

            @Override
            public void onAdClose() {
                eventSink.onClose();
            }

            @Override
            public void onVideoComplete() {
                // No duration is tracked in this session, so completion always reports 0.
                eventSink.onVideoComplete(0L);
            }

            @Override
            public void onVideoError() {
                eventSink.onVideoFailure(-1, "");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                eventSink.onRewardVerify(rewardVerify, rewardAmount, rewardName, code, msg);
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // Defaults are amount 0, empty name and message, and error code 0 when valid or -1
                // otherwise; any matching Bundle key overrides its default. Example: a valid
                // reward whose Bundle holds only an amount of 10 reports (true, 10, "", 0, "").
                int rewardAmount = 0;
                String rewardName = "";
                int errorCode = isRewardValid ? 0 : -1;
                String errorMsg = "";
                if (extraInfo != null) {
                    rewardAmount = extraInfo.getInt("reward_extra_key_reward_amount", rewardAmount);
                    rewardName = extraInfo.getString("reward_extra_key_reward_name", rewardName);
                    errorCode = extraInfo.getInt("reward_extra_key_error_code", errorCode);
                    errorMsg = extraInfo.getString("reward_extra_key_error_msg", errorMsg);
                }
                eventSink.onRewardVerify(isRewardValid, rewardAmount, rewardName, errorCode, errorMsg);
            }

            @Override
            public void onSkippedVideo() {
                eventSink.onSkip();
            }
        });
        this.videoAd.setDownloadListener(new TTAppDownloadListener() {
            // downloading gates start events to the first active tick after creation, pause,
            // failure or finish. finished and installed make those events fire at most once.
            private final AtomicBoolean downloading = new AtomicBoolean(false);
            private final AtomicBoolean finished = new AtomicBoolean(false);
            private final AtomicBoolean installed = new AtomicBoolean(false);

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (downloading.compareAndSet(false, true)) {
                    // The provider's totalBytes fills the size argument, and it also fills the
                    // total argument in pause, failure and completion.
                    eventSink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                downloading.set(false);
                eventSink.onDownloadPause(totalBytes, totalBytes, currBytes, appName, fileName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                downloading.set(false);
                eventSink.onDownloadFailure(totalBytes, totalBytes, currBytes, appName, fileName, -1, "");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                downloading.set(false);
                if (finished.compareAndSet(false, true)) {
                    eventSink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onIdle() {
                // no-op
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (installed.compareAndSet(false, true)) {
                    // Install events always report a size of 0.
                    eventSink.onInstalled(0L, appName, fileName);
                }
            }
        });
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public void show(Activity activity) {
        TTRewardVideoAd provider = videoAd;
        // After destroy, or once the reference is gone, show does nothing.
        if (!destroyed.get() && provider != null) {
            provider.showRewardVideoAd(activity);
        }
    }

    @Override
    public void destroy() {
        // Only the first call clears the reference. The provider ad is not destroyed here and its
        // listeners are not removed.
        if (destroyed.compareAndSet(false, true)) {
            videoAd = null;
        }
    }

    @Override
    public boolean isValid() {
        TTRewardVideoAd provider = videoAd;
        // A destroyed session, a cleared reference, or a provider expiry at or before now all
        // count as invalid.
        return !destroyed.get() && provider != null && provider.getExpirationTimestamp() > System.currentTimeMillis();
    }

    @Override
    public Map<String, Object> getMetadata() {
        return videoAd == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(videoAd.getMediaExtraInfo());
    }

    @Override
    public long getPrice() {
        return videoAd == null ? 0L : Utils.getCSJPrice(videoAd);
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        if (videoAd != null) {
            // Cents are widened to double unchanged and traced before they reach the provider.
            double price = highestLosingPrice;
            ProviderNoticeTrace.recordArguments("price", price);
            videoAd.win(price);
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        if (videoAd != null) {
            // Same conversion as sendWin. The provider receives the literal reason code shown
            // here, along with winBidder.
            double price = winningPrice;
            ProviderNoticeTrace.recordArguments(
                    "price", price, "lossReason", "102", "winBidder", winBidder
            );
            videoAd.loss(price, "102", winBidder);
        }
    }

}
