/*
 * Loads CSJ self-rendered feed ads, one session per ad; no ads is an empty success.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no fields; load returns every feed ad, while loadFirst serves formats that need exactly
 * one.
 */
public final class TapCSJNativeFeedAdLoader implements AdapterNativeFeedLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterNativeFeedSession> callback) {
        // Before init succeeds, loads fail at once with code 9999.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "csj sdk not init");
            return;
        }
        // The slot has a placement and an ad count but, unlike the express loaders, no accepted
        // size.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(request.getPlacementId())
                .setAdCount(request.getAdCount())
                .build();
        // Each call creates a new native instance from the context.
        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK's error code and message are passed on unchanged.
                callback.onFailure(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                List<AdapterNativeFeedSession> sessions = new ArrayList<>();
                // A null list is treated as no ads and gives an empty success, not a failure.
                if (ads != null) {
                    for (TTFeedAd ad : ads) {
                        sessions.add(new TapCSJNativeFeedSession(ad));
                    }
                }
                // Success is reported once, even when the list is empty.
                callback.onSuccess(sessions);
            }
        });
    }

    /**
     * Lets loadFirst build any session type from a feed ad, for example with a constructor
     * reference such as TapCSJNativeFullscreenSession::new.
     */
    interface FeedAdWrapper<S> {
        S wrap(TTFeedAd ad);
    }

    /**
     * Loads feed ads for a self-rendered format and hands on the first, wrapped; no ad is a
     * failure.
     */
    static <S extends AdapterAdSession> void loadFirst(TTAdNative adNative, AdSlot slot,
                                                       AdapterLoadCallback<S> callback,
                                                       FeedAdWrapper<S> wrapper) {
        // Reuses the caller's native instance and slot; the slot's ad count decides how many ads
        // arrive, though only the first is used.
        adNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK's error code and message are passed on unchanged.
                callback.onFailure(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // A null list, an empty list or a null first element each give failure 9999; later
                // elements are not checked, so a list of [null, ad] still fails.
                if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                    callback.onFailure(9999, "广告拉取为空");
                    return;
                }
                // Only ads.get(0) is wrapped and reported, as a one-element list; any further ads
                // are dropped.
                callback.onSuccess(Collections.singletonList(wrapper.wrap(ads.get(0))));
            }
        });
    }
}
