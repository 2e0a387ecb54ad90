/*
 * Wraps a loaded SplashAD as a hosted splash session that shows the ad in a host container,
 * reports price, metadata and validity, and relays win and loss notices. The loader builds it with
 * a precomputed wall-clock expiry and calls onShow, onClick and onClose from the provider
 * listener, which forward to the sink set most recently. destroy clears the ad reference. After
 * that, showing and the win or loss notices do nothing, isValid returns false, getPrice returns 0
 * and getMetadata returns an empty map.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;

final class TapGDTSplashSession implements AdapterHostedSplashSession {

    private SplashAD ad;
    private final long expirationTimestamp;
    /**
     * The field is volatile because setEventSink and the provider callbacks that read it may run
     * on different threads. It starts as NONE, so events before setEventSink are dropped.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapGDTSplashSession(SplashAD ad, long expirationTimestamp) {
        this.ad = ad;
        this.expirationTimestamp = expirationTimestamp;
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        // A null sink is replaced with NONE, so the forwarding methods never need a null check.
        this.eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    void onShow() {
        eventSink.onShow(null);
    }

    void onClick() {
        eventSink.onClick(null);
    }

    void onClose() {
        eventSink.onClose();
    }

    @Override
    public void show(ViewGroup container) {
        // Each method reads the field once into a local, so a concurrent destroy cannot null it
        // between the check and the call.
        SplashAD ad = this.ad;
        if (ad != null) {
            ad.showAd(container);
        }
    }

    @Override
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    @Override
    public void destroy() {
        this.ad = null;
    }

    @Override
    public boolean isValid() {
        SplashAD ad = this.ad;
        return ad != null && ad.isValid();
    }

    @Override
    public long getPrice() {
        SplashAD ad = this.ad;
        return ad == null ? 0 : ad.getECPM();
    }

    @Override
    public Map<String, Object> getMetadata() {
        SplashAD ad = this.ad;
        return ad == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(ad.getExtraInfo());
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        SplashAD ad = this.ad;
        if (ad != null) {
            // The win map is built by Utils and passed through ProviderNoticeTrace.record before
            // it reaches the provider. winnerName is not used.
            ad.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(highestLosingPrice, winningPrice)));
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        SplashAD ad = this.ad;
        if (ad != null) {
            ad.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder)));
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder, String providerSource) {
        SplashAD ad = this.ad;
        if (ad != null) {
            ad.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder, providerSource)));
        }
    }

}
