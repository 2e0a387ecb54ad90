/*
 * A hosted Baidu reward video. The loader routes the ad's events to eventSink(). After destroy
 * the ad is gone: price 0, invalid, no notices.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.app.Activity;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.lib_bdadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;

final class TapBDRewardSession implements AdapterHostedRewardSession {

    /**
     * Volatile; each method copies it into a local once, so a concurrent destroy between the null
     * check and the call cannot cause a NullPointerException.
     */
    private volatile RewardVideoAd ad;
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapBDRewardSession(RewardVideoAd ad) {
        this.ad = ad;
    }

    /** Baidu's eCPM level as fen; 0 when it is not a number. */
    static long parsePrice(String ecpmLevel) {
        // For example, "2300" gives 2300, while null, "", "12.5" or a value beyond long range make
        // parseLong throw NumberFormatException, which gives 0.
        try {
            return Long.parseLong(ecpmLevel);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Never null. */
    AdapterAdEventSink eventSink() {
        return eventSink;
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        // Replacing null with NONE is what keeps eventSink() non-null for the loader's listener.
        eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    @Override
    public void show(Activity activity) {
        // Reads the field once, so show is skipped quietly after destroy.
        RewardVideoAd current = ad;
        if (current != null) {
            current.show(activity);
        }
    }

    @Override
    public void destroy() {
        // Dropping the reference is what makes later calls return price 0 and invalid, and send no
        // win or loss notice.
        ad = null;
    }

    @Override
    public boolean isValid() {
        // Valid only while an ad is held and the provider reports it ready.
        RewardVideoAd current = ad;
        return current != null && current.isReady();
    }

    @Override
    public long getPrice() {
        RewardVideoAd current = ad;
        // The other two Baidu sessions also parse their price through this parsePrice.
        return current == null ? 0L : parsePrice(current.getECPMLevel());
    }

    @Override
    public Map<String, Object> getMetadata() {
        // Empty after destroy; otherwise metadata is built from an empty provider map.
        return ad == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(Collections.emptyMap());
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        RewardVideoAd current = ad;
        if (current != null) {
            // Win notice from Utils.getSecondInfo: ecpm holds the highest losing price and
            // win_price the winning one; the winner's name is not sent.
            current.biddingSuccess(Utils.getSecondInfo(highestLosingPrice, winningPrice), null);
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        RewardVideoAd current = ad;
        if (current != null) {
            // Loss notice with the winning price, reason and bidder; nothing is sent once the ad
            // is dropped.
            current.biddingFail(Utils.getWinInfo(winningPrice, lossReason, winBidder), null);
        }
    }
}
