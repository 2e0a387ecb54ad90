/*
 * A hosted Baidu splash. The loader's listener routes the ad's events here. It sets no expiry.
 * After destroy the ad is gone: price 0, invalid, no notices.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.lib_bdadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;

final class TapBDSplashSession implements AdapterHostedSplashSession {

    /**
     * Volatile; each method reads it into a local once, so destroy on another thread cannot null
     * it mid-call.
     */
    private volatile SplashAd ad;
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapBDSplashSession(SplashAd ad) {
        this.ad = ad;
    }

    /**
     * Forwarded with null as the ad argument; before setEventSink is called, events reach NONE.
     */
    void onShow() {
        eventSink.onShow(null);
    }

    void onClick() {
        eventSink.onClick(null);
    }

    void onClose() {
        eventSink.onClose();
    }

    /**
     * Skip is reported as its own sink event, separate from close.
     */
    void onSkip() {
        eventSink.onSkip();
    }

    /**
     * The provider's code and message are passed on unchanged, with null as the ad argument.
     */
    void onRenderFailure(int code, String message) {
        eventSink.onRenderFailure(null, code, message);
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        // Null becomes NONE, so the event methods never check for null.
        eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    @Override
    public void show(ViewGroup container) {
        // After destroy, show does nothing and no view is added to the container.
        SplashAd current = ad;
        if (current != null) {
            current.show(container);
        }
    }

    @Override
    public long getExpirationTimestamp() {
        return 0L;
    }

    @Override
    public void destroy() {
        // The field is cleared before the provider ad is destroyed, so concurrent callers stop
        // using it first; a repeated destroy does nothing.
        SplashAd current = ad;
        ad = null;
        if (current != null) {
            current.destroy();
        }
    }

    @Override
    public boolean isValid() {
        // Validity here is only whether an ad is held; the provider's readiness is not checked.
        return ad != null;
    }

    @Override
    public long getPrice() {
        SplashAd current = ad;
        // The eCPM level is parsed by TapBDRewardSession.parsePrice: "800" gives 800, and anything
        // non-numeric gives 0.
        return current == null ? 0L : TapBDRewardSession.parsePrice(current.getECPMLevel());
    }

    @Override
    public Map<String, Object> getMetadata() {
        // Empty after destroy; otherwise metadata is built from an empty provider map.
        return ad == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(Collections.emptyMap());
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        SplashAd current = ad;
        if (current != null) {
            // Win notice from Utils.getSecondInfo: ecpm holds the highest losing price and
            // win_price the winning one.
            current.biddingSuccess(Utils.getSecondInfo(highestLosingPrice, winningPrice), null);
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        SplashAd current = ad;
        if (current != null) {
            // Loss notice from Utils.getWinInfo; a null reason or winner is sent as an empty
            // string.
            current.biddingFail(Utils.getWinInfo(winningPrice, lossReason, winBidder), null);
        }
    }
}
