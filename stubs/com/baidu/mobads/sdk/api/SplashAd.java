/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

/** A splash, shown in the given container. */
public class SplashAd {

    private final Context context;
    private final String adPlaceId;
    private final SplashInteractionListener listener;
    private final StubSupport stub = new StubSupport("splash");

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters,
                    SplashInteractionListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /**
     * Any non-empty id loads in this stub without a request. The real SDK fetches the splash and
     * can fail to fill it.
     */
    public void load() {
        StubSupport.MAIN.post(() -> {
            if (StubSupport.emptyId(adPlaceId)) {
                listener.onAdFailed("BD placement id is empty");
                return;
            }
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public void show(ViewGroup container) {
        StubSupport.present(container, context, "BD splash", listener::onAdClick, listener::onAdDismissed);
        listener.onAdPresent();
        listener.onAdExposed();
    }

    public void destroy() {
        stub.destroyed = true;
    }

    public String getECPMLevel() {
        return stub.ecpmLevel();
    }

    public void biddingSuccess(LinkedHashMap<String, Object> secondInfo, BiddingListener listener) {
        stub.win(secondInfo);
    }

    public void biddingFail(LinkedHashMap<String, Object> winInfo, BiddingListener listener) {
        stub.loss(winInfo);
    }
}
