/*
 * Loads an iQiyi banner.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQyBanner;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

import java.util.Collections;

/**
 * Each load answers with one session or one failure.
 */
public final class TapIQYBannerAdLoader implements AdapterBannerLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterBannerSession> callback) {
        // Fails with 9999 when iQiyi init has not succeeded, without calling QySdk.
        if (!TapIQYManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "iqy sdk not init");
            return;
        }
        // The placement id comes straight from the request here, not through getCommon().
        QySdk.loadBannerAd(context, request.getPlacementId(), new QySdk.BannerAdListener() {
            @Override
            public void onBannerAdLoad(IQyBanner banner) {
                // The session keeps the placement id alongside the banner.
                callback.onSuccess(Collections.singletonList(new TapIQYBannerSession(banner, request.getPlacementId())));
            }

            @Override
            public void onError(int code, String message) {
                // iQiyi's code and message pass through unchanged.
                callback.onFailure(code, message);
            }
        });
    }
}
