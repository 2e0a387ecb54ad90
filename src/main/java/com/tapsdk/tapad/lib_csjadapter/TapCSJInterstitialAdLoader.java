/*
 * Loads a CSJ interstitial: a hosted full-screen video ad, or for a self-rendered request the
 * first feed ad as a native full-screen session.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;

import java.util.Collections;

/**
 * Holds no fields; the request decides between the feed path and the full-screen video path on
 * each load.
 */
public final class TapCSJInterstitialAdLoader implements AdapterInterstitialLoader {

    @Override
    public void load(Context context, AdapterInterstitialLoadRequest request, AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // Before init succeeds, loads fail with code 9999 before either path is tried.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "csj sdk not init");
            return;
        }
        // Only the placement id is set on the slot: no ad count and no accepted size.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(request.getCommon().getPlacementId())
                .build();
        // One native instance is created and used by whichever branch runs.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        // Self-rendered requests take the feed path: the first feed ad is wrapped as a native
        // full-screen session, and no ad means failure 9999.
        if (request.isSelfRendered()) {
            TapCSJNativeFeedAdLoader.loadFirst(adNative, slot, callback, TapCSJNativeFullscreenSession::new);
            return;
        }
        // Any other request loads a full-screen video ad with the same slot.
        adNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK's error code and message are passed on unchanged.
                callback.onFailure(code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The single video ad is wrapped and delivered as a one-element list.
                callback.onSuccess(Collections.singletonList(new TapCSJInterstitialSession(ad)));
            }
        });
    }
}
