/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

/** An interstitial, shown over the Activity's content. */
public class ExpressInterstitialAd {

    private final Activity activity;
    private final String adPlaceId;
    private final StubSupport stub = new StubSupport("interstitial");
    private ExpressInterstitialListener listener;
    private boolean ready;

    public ExpressInterstitialAd(Activity activity, String adPlaceId) {
        this.activity = activity;
        this.adPlaceId = adPlaceId;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * For any non-empty id, this stub loads on the next main-thread turn without a request. The
     * real SDK fetches the ad and can report that none is available.
     */
    public void load() {
        StubSupport.MAIN.post(() -> {
            if (StubSupport.emptyId(adPlaceId)) {
                listener.onNoAd(3040001, "BD placement id is empty");
                return;
            }
            ready = true;
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public boolean isReady() {
        return ready && !stub.destroyed;
    }

    public void show(Activity host) {
        StubSupport.present(host.findViewById(android.R.id.content), host, "BD interstitial",
                listener::onAdClick, listener::onAdClose);
        listener.onADExposed();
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
