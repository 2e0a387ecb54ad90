/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers.
 */
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {

    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    void setVideoAdListener(VideoAdListener listener);
}
