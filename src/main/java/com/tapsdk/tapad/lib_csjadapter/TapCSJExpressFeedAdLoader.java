/*
 * Loads CSJ express feed ads, one session per ad.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; each load captures its context and callback in its own listener.
 */
public final class TapCSJExpressFeedAdLoader implements AdapterExpressFeedLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterExpressFeedSession> callback) {
        // Before CSJ init succeeds, loads fail at once with code 9999 and no slot is built.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "csj sdk not init");
            return;
        }
        // The placement, ad count and accepted size come from the request; the px size is passed
        // through AdapterViewSupport.pxToDp first.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(request.getPlacementId())
                .setAdCount(request.getAdCount())
                .setExpressViewAcceptedSize(
                        AdapterViewSupport.pxToDp(context, request.getAcceptedWidthPx()),
                        AdapterViewSupport.pxToDp(context, request.getAcceptedHeightPx()))
                .build();
        // Uses the express feed call, unlike the banner loader, which builds the same kind of
        // slot.
        TTAdSdk.getAdManager().createAdNative(context).loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK's error code and message are passed on unchanged.
                callback.onFailure(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                List<AdapterExpressFeedSession> sessions = new ArrayList<>();
                // One session per ad, in the SDK's order; an empty list gives an empty success.
                for (TTNativeExpressAd ad : ads) {
                    // Unlike banner sessions, these get only the ad and context, with no size.
                    sessions.add(new TapCSJExpressFeedSession(ad, context));
                }
                // All sessions are delivered together in one success call.
                callback.onSuccess(sessions);
            }
        });
    }
}
