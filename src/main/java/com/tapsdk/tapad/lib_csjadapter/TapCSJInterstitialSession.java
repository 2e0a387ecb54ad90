/*
 * Wraps a loaded full-screen video ad as a hosted interstitial session. The constructor attaches
 * interaction and download listeners that forward provider callbacks to whichever event sink is
 * current. Showing, pricing, metadata and win/loss notices are routed to the ad until destroy
 * clears the reference. After that, every method becomes a no-op or returns an empty or zero
 * result.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJInterstitialSession implements AdapterHostedInterstitialSession {
    private TTFullScreenVideoAd ad;
    /**
     * Volatile because provider callbacks read it while setEventSink may replace it. Starting at
     * NONE means events fired before a sink is set go to NONE rather than to a null reference.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    /**
     * Both listeners are attached here, exactly once, so callbacks that arrive before setEventSink
     * is called still have a target.
     */
    TapCSJInterstitialSession(TTFullScreenVideoAd ad) {
        this.ad = ad;
        bindInteractionEvents(ad);
        bindDownloadEvents(ad);
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        // A null sink is replaced by NONE, so the listener callbacks never dereference null.
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    private void bindInteractionEvents(TTFullScreenVideoAd ttFullScreenVideoAd) {
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Called by the provider when the interstitial is shown.
                eventSink.onShow(null);
            }

            @Override
            public void onAdVideoBarClick() {
                // Called by the provider when the interstitial is clicked.
                eventSink.onClick(null);
            }

            @Override
            public void onAdClose() {
                // Called by the provider when the interstitial is closed.
                eventSink.onClose();
            }

            @Override
            public void onVideoComplete() {
                // Called by the provider when interstitial video playback completes.
                eventSink.onVideoComplete(0);
            }

            @Override
            public void onSkippedVideo() {
                // Called by the provider when interstitial video is skipped.
                eventSink.onSkip();
            }
        });
    }

    private void bindDownloadEvents(TTFullScreenVideoAd ad) {
        ad.setDownloadListener(new TTAppDownloadListener() {
            // The downloading flag allows one start event per active stretch. The finished and
            // installed flags make their events one-shot for the lifetime of this listener.
            private final AtomicBoolean downloading = new AtomicBoolean(false);
            private final AtomicBoolean finished = new AtomicBoolean(false);
            private final AtomicBoolean installed = new AtomicBoolean(false);

            @Override
            public void onDownloadActive(long totalBytes, long downloadedBytes, String fileName, String appName) {
                // Only the first active callback after construction, or after a pause or failure,
                // reports a start. For example, active, active, pause, active yields two starts.
                if (downloading.compareAndSet(false, true)) {
                    eventSink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long downloadedBytes, String fileName, String appName) {
                downloading.set(false);
                // totalBytes fills both size arguments, because this callback carries no separate
                // app size.
                eventSink.onDownloadPause(totalBytes, totalBytes, downloadedBytes, appName, fileName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long downloadedBytes, String fileName, String appName) {
                downloading.set(false);
                eventSink.onDownloadFailure(totalBytes, totalBytes, downloadedBytes, appName, fileName, -1, "");
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (finished.compareAndSet(false, true)) {
                    eventSink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (installed.compareAndSet(false, true)) {
                    // This callback carries no size, so 0 is sent.
                    eventSink.onInstalled(0L, appName, fileName);
                }
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // The field is read once into a local, so a concurrent destroy cannot null it between the
        // check and the call. The same pattern guards every method below.
        TTFullScreenVideoAd ad = this.ad;
        if (ad != null) {
            ad.showFullScreenVideoAd(activity);
        }
    }

    @Override
    public void destroy() {
        // Clearing the reference is what makes the session invalid, zero-priced and inert. The
        // listeners stay attached to the ad.
        ad = null;
    }

    @Override
    public boolean isValid() {
        TTFullScreenVideoAd ad = this.ad;
        // The expiration timestamp is compared in milliseconds against the wall clock with a
        // strict greater-than, so an ad that expires exactly now is already invalid.
        return ad != null && ad.getExpirationTimestamp() > System.currentTimeMillis();
    }

    @Override
    public long getPrice() {
        TTFullScreenVideoAd ad = this.ad;
        return ad == null ? 0L : Utils.getCSJPrice(ad);
    }

    @Override
    public Map<String, Object> getMetadata() {
        TTFullScreenVideoAd ad = this.ad;
        return ad == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        TTFullScreenVideoAd ad = this.ad;
        if (ad != null) {
            // The trace records the same double value that is handed to win, so the trace and the
            // notice match.
            ProviderNoticeTrace.recordArguments("price", (double) highestLosingPrice);
            ad.win((double) highestLosingPrice);
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        TTFullScreenVideoAd ad = this.ad;
        if (ad != null) {
            // Records the exact arguments passed to loss, including the fixed "102" reason string,
            // before notifying the provider.
            ProviderNoticeTrace.recordArguments("price", (double) winningPrice, "lossReason", "102", "winBidder", winBidder);
            ad.loss((double) winningPrice, "102", winBidder);
        }
    }
}
