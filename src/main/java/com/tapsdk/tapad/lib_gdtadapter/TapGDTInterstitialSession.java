/*
 * Adapts a loaded unified interstitial to the hosted interstitial interface. The constructor
 * registers a media listener that relays video lifecycle events to the current sink. The loader's
 * ad listener calls the package-private on* methods for show, click, close and render events. The
 * fullScreen flag fixed at construction picks the show call; destroy runs once, and price,
 * metadata and bid notices all go through the same ad object.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 优量汇插屏广告 session 封装。普通插屏或全屏展示由 fullScreen 决定。
 */
final class TapGDTInterstitialSession implements AdapterHostedInterstitialSession {

    private final UnifiedInterstitialAD ad;
    private final boolean fullScreen;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Never null, because it starts as NONE and setEventSink maps null back to NONE, so the
     * forwarders call it without checks.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapGDTInterstitialSession(UnifiedInterstitialAD ad, boolean fullScreen) {
        this.ad = ad;
        this.fullScreen = fullScreen;
        ad.setMediaListener(new UnifiedInterstitialMediaListener() {
            // Holds the length reported by onVideoReady so onVideoComplete can pass it on; it
            // stays 0 if completion arrives without a ready event.
            private long duration;

            @Override
            public void onVideoInit() {}

            @Override
            public void onVideoReady(long videoDuration) {
                duration = videoDuration;
                eventSink.onVideoPrepared();
            }

            @Override
            public void onVideoLoading() {}

            @Override
            public void onVideoStart() {
                eventSink.onVideoStart();
            }

            @Override
            public void onVideoPause() {
                eventSink.onVideoPause();
            }

            @Override
            public void onVideoComplete() {
                eventSink.onVideoComplete(duration);
            }

            @Override
            public void onVideoError(AdError error) {
                eventSink.onVideoFailure(error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onVideoPageOpen() {}

            @Override
            public void onVideoPageClose() {}
        });
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        this.eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    void onShow() {
        // A hosted interstitial has no view to hand over, so null is passed as the view here and
        // in the other forwarders.
        eventSink.onShow(null);
    }

    void onClick() {
        eventSink.onClick(null);
    }

    void onClose() {
        eventSink.onClose();
    }

    void onRenderSuccess() {
        // No measured size is reported here; pass 0,0.
        eventSink.onRenderSuccess(null, 0f, 0f);
    }

    void onRenderFailure() {
        // Reports code -1 and an empty message because the provider's render-fail callback carries
        // no error.
        eventSink.onRenderFailure(null, -1, "");
    }

    @Override
    public void show(Activity activity) {
        // Matches the loader's choice: style 1 was loaded with loadAD and shows with show, while
        // other styles were loaded full screen and show with showFullScreenAD.
        if (fullScreen) {
            ad.showFullScreenAD(activity);
        } else {
            ad.show(activity);
        }
    }

    @Override
    public void destroy() {
        // Only the first call releases the ad; later calls do nothing, and isValid reports false
        // from then on.
        if (destroyed.compareAndSet(false, true)) {
            ad.destroy();
        }
    }

    @Override
    public boolean isValid() {
        return !destroyed.get() && ad.isValid();
    }

    @Override
    public long getPrice() {
        return ad.getECPM();
    }

    @Override
    public Map<String, Object> getMetadata() {
        Map<String, Object> info = ad.getExtraInfo();
        // A null extra-info map yields an empty map and does not go through AdapterAdMetadata.
        return info == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(info);
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        ad.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(highestLosingPrice, winningPrice)));
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        ad.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder)));
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder, String providerSource) {
        ad.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder, providerSource)));
    }

}
