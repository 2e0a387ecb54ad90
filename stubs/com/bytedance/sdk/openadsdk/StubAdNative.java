/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads answer on the main thread: an error for an empty code id, otherwise ads priced by the
 * stubs.csj.price setting (fen, default 300).
 */
final class StubAdNative implements TTAdNative {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    StubAdNative(Context context) {
        this.context = context;
    }

    private List<StubAd> ads(AdSlot slot, String format) {
        List<StubAd> ads = new ArrayList<>();
        // An adCount below 1 still yields one ad, and the single-ad loads hand back only the first
        // ad of the list.
        for (int i = 0; i < Math.max(1, slot.adCount); i++) {
            ads.add(new StubAd(context, format, slot));
        }
        return ads;
    }

    /** Posts the error or the loaded ads. */
    private void answer(AdSlot slot, ErrorSink error, Runnable loaded) {
        // Each load answers on a later main-loop pass without any network, and the splash
        // timeoutMillis is ignored.
        MAIN.post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) {
                error.onError(40006, "CSJ code id is empty");
            } else {
                loaded.run();
            }
        });
    }

    private interface ErrorSink {
        void onError(int code, String message);
    }

    @Override
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMillis) {
        answer(slot, (code, message) -> listener.onSplashLoadFail(new CSJAdError(code, message)),
                () -> listener.onSplashLoadSuccess(ads(slot, "splash").get(0)));
    }

    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        answer(slot, listener::onError, () -> listener.onFeedAdLoad(new ArrayList<>(ads(slot, "native"))));
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        answer(slot, listener::onError, () -> listener.onRewardVideoAdLoad(ads(slot, "reward").get(0)));
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(slot, listener::onError,
                () -> listener.onFullScreenVideoAdLoad(ads(slot, "interstitial").get(0)));
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(slot, listener::onError,
                () -> listener.onNativeExpressAdLoad(new ArrayList<>(ads(slot, "express feed"))));
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(slot, listener::onError,
                () -> listener.onNativeExpressAdLoad(new ArrayList<>(ads(slot, "banner"))));
    }
}
