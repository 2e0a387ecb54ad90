/*
 * A hosted Baidu interstitial. The loader's listener routes the ad's events here. After destroy
 * the ad is gone: price 0, invalid, no notices.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.app.Activity;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.lib_bdadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;

final class TapBDInterstitialSession implements AdapterHostedInterstitialSession {

    /**
     * Volatile and set to null by destroy; each method copies it into a local once, so a
     * concurrent destroy cannot null it between the check and the call.
     */
    private volatile ExpressInterstitialAd ad;
    /**
     * Starts as NONE, so the event methods need no null check before a sink is set.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapBDInterstitialSession(ExpressInterstitialAd ad) {
        this.ad = ad;
    }

    /**
     * Static, so no session object is needed; a null ad is ignored.
     */
    static void destroyProvider(ExpressInterstitialAd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    /**
     * Events go to whatever sink is current; destroy does not clear the sink, so a late event
     * still reaches it.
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
     * Passes null as the ad argument, along with the provider's code and message.
     */
    void onRenderFailure(int code, String message) {
        eventSink.onRenderFailure(null, code, message);
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        // A null sink is replaced by NONE, which keeps the field non-null.
        eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    @Override
    public void show(Activity activity) {
        ExpressInterstitialAd current = ad;
        if (current != null) {
            current.show(activity);
        }
    }

    @Override
    public void destroy() {
        // The field is cleared before the provider ad is released, so other threads stop using it
        // first; a second destroy finds null and does nothing.
        ExpressInterstitialAd current = ad;
        ad = null;
        destroyProvider(current);
    }

    @Override
    public boolean isValid() {
        ExpressInterstitialAd current = ad;
        // Valid only while an ad is held and the provider reports it ready.
        return current != null && current.isReady();
    }

    @Override
    public long getPrice() {
        ExpressInterstitialAd current = ad;
        // The price is the eCPM level parsed by TapBDRewardSession.parsePrice: "1500" gives 1500,
        // and a null or non-numeric level gives 0.
        return current == null ? 0L : TapBDRewardSession.parsePrice(current.getECPMLevel());
    }

    @Override
    public Map<String, Object> getMetadata() {
        // Reads the field directly; while an ad is held, metadata is built from an empty provider
        // map.
        return ad == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(Collections.emptyMap());
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        ExpressInterstitialAd current = ad;
        if (current != null) {
            // The highest losing price goes out as the second price, along with the winning price;
            // winnerName is not sent.
            current.biddingSuccess(Utils.getSecondInfo(highestLosingPrice, winningPrice), null);
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        ExpressInterstitialAd current = ad;
        if (current != null) {
            // Sends the winning price, the reason and the winning bidder; Utils turns a null
            // reason or bidder into an empty string.
            current.biddingFail(Utils.getWinInfo(winningPrice, lossReason, winBidder), null);
        }
    }
}
