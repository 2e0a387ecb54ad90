/*
 * Loads CSJ express banners, one session per ad, sized to the request's accepted size in px.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; each load captures its context, request and callback in its own listener.
 */
public final class TapCSJBannerAdLoader implements AdapterBannerLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterBannerSession> callback) {
        // Before CSJ init succeeds, loads fail at once with code 9999 and the SDK is not touched.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "csj sdk not init");
            return;
        }
        // The placement and ad count come from the request, and the accepted px size goes through
        // AdapterViewSupport.pxToDp before it is set on the slot.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(request.getPlacementId())
                .setAdCount(request.getAdCount())
                .setExpressViewAcceptedSize(
                        AdapterViewSupport.pxToDp(context, request.getAcceptedWidthPx()),
                        AdapterViewSupport.pxToDp(context, request.getAcceptedHeightPx()))
                .build();
        TTAdSdk.getAdManager().createAdNative(context).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK's error code and message go to the callback unchanged.
                callback.onFailure(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The SDK's order is kept, one session per ad; an empty list gives an empty
                // success.
                List<AdapterBannerSession> sessions = new ArrayList<>();
                for (TTNativeExpressAd ad : ads) {
                    // Sessions receive the request's original px size, not the converted values
                    // sent to the SDK.
                    sessions.add(new TapCSJBannerSession(ad, context,
                            request.getAcceptedWidthPx(), request.getAcceptedHeightPx()));
                }
                // Success is reported once, with the whole list.
                callback.onSuccess(sessions);
            }
        });
    }
}
