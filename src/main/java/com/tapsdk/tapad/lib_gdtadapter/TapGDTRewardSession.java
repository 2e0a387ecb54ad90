/*
 * A hosted GDT reward video. The loader routes the ad's events to eventSink(). After destroy the
 * ad is gone: price 0, empty metadata, invalid, no notices.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;

/**
 * Unlike the native sessions, it builds no views: show hands the Activity to RewardVideoAD.
 */
final class TapGDTRewardSession implements AdapterHostedRewardSession {

    /**
     * Nulled by destroy. Each method reads it once into a local, so a concurrent destroy cannot
     * cause a NullPointerException mid-call.
     */
    private volatile RewardVideoAD ad;
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapGDTRewardSession(RewardVideoAD ad) {
        this.ad = ad;
    }

    /** Never null. */
    AdapterAdEventSink eventSink() {
        // Read on each event, so a sink set after load still receives later events.
        return eventSink;
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    @Override
    public void show(Activity activity) {
        RewardVideoAD current = ad;
        if (current != null) {
            // After destroy, show does nothing.
            current.showAD(activity);
        }
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; unlike TapGDTNativeSession, no destroy call reaches the
        // GDT ad.
        ad = null;
    }

    @Override
    public boolean isValid() {
        RewardVideoAD current = ad;
        // False after destroy; otherwise the ad's own validity.
        return current != null && current.isValid();
    }

    @Override
    public long getPrice() {
        RewardVideoAD current = ad;
        // The eCPM GDT reports, or 0 after destroy.
        return current == null ? 0L : current.getECPM();
    }

    @Override
    public Map<String, Object> getMetadata() {
        RewardVideoAD current = ad;
        return current == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(current.getExtraInfo());
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        RewardVideoAD current = ad;
        if (current != null) {
            // The notice map passes through ProviderNoticeTrace.record before it is sent, and
            // nothing is sent after destroy.
            current.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(highestLosingPrice, winningPrice)));
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        RewardVideoAD current = ad;
        if (current != null) {
            current.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder)));
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder, String providerSource) {
        RewardVideoAD current = ad;
        if (current != null) {
            // The four-argument loss adds providerSource to the map.
            current.sendLossNotification(ProviderNoticeTrace.record(
                    Utils.getLossMap(winningPrice, lossReason, winBidder, providerSource)));
        }
    }
}
