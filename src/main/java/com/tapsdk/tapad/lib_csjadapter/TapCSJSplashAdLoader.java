/*
 * Loads a CSJ splash: a hosted splash ad, or for a self-rendered request the first feed ad as a
 * native splash session.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoader;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import java.util.Collections;

/**
 * Like the reward loader, it answers each load with one session or one failure through the
 * callback.
 */
public final class TapCSJSplashAdLoader implements AdapterSplashLoader {

    @Override
    public void load(Context context, AdapterSplashLoadRequest request, AdapterLoadCallback<AdapterSplashSession> callback) {
        // Fails at once with code 9999 when CSJ init has not succeeded.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "csj sdk not init");
            return;
        }
        // Only the placement id goes into the slot; the splash request's other fields are not sent
        // to CSJ here.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(request.getCommon().getPlacementId())
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        if (request.isSelfRendered()) {
            // The factory captures request, so each native splash session gets that request's
            // double-window flag.
            TapCSJNativeFeedAdLoader.loadFirst(adNative, slot, callback,
                    ad -> new TapCSJNativeSplashSession(ad, request.isDoubleWindow()));
            return;
        }
        // The request's long timeout is clamped to Integer.MAX_VALUE before the int cast: 3000
        // passes as 3000, while Long.MAX_VALUE becomes 2147483647 instead of wrapping to a
        // negative int.
        adNative.loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                callback.onSuccess(Collections.singletonList(new TapCSJSplashSession(ad)));
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // CSJ's own error code and message are passed on unchanged.
                callback.onFailure(error.getCode(), error.getMsg());
            }
        }, (int) Math.min(Integer.MAX_VALUE, request.getTimeoutMillis()));
    }
}
