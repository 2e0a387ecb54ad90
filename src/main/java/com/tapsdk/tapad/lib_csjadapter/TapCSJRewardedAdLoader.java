/*
 * Loads a CSJ reward ad: a hosted reward video, or for a self-rendered request the first feed ad
 * as a native full-screen session.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;

import java.util.Collections;

/**
 * One load call answers with at most one session: a list of one on success, or a single failure
 * through the callback.
 */
public final class TapCSJRewardedAdLoader implements AdapterRewardLoader {

    @Override
    public void load(Context context, AdapterRewardLoadRequest request, AdapterLoadCallback<AdapterRewardSession> callback) {
        // Without a successful CSJ init the load fails at once with code 9999 and never touches
        // TTAdSdk.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "csj sdk not init");
            return;
        }
        // The slot carries the reward name, amount, user id and media extra from the request, so
        // they go to CSJ with the ad request.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(request.getCommon().getPlacementId())
                .setUserID(request.getUserId())
                .setMediaExtra(request.getRewardExtra())
                .setRewardName(request.getRewardName())
                .setRewardAmount(request.getRewardAmount())
                .build();
        // A fresh TTAdNative is made from the caller's context on each load.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        if (request.isSelfRendered()) {
            // The factory wraps the first feed ad in a TapCSJNativeFullscreenSession, and the
            // reward video path below is not used.
            TapCSJNativeFeedAdLoader.loadFirst(adNative, slot, callback, TapCSJNativeFullscreenSession::new);
            return;
        }
        adNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A null ad from the SDK becomes a failure with code 9999 rather than a session
                // holding no ad.
                if (ad == null) {
                    callback.onFailure(9999, "广告拉取为空");
                    return;
                }
                callback.onSuccess(Collections.singletonList(new TapCSJRewardSession(ad)));
            }
        });
    }
}
