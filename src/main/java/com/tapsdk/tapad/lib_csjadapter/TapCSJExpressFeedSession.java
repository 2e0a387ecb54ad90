/*
 * Wraps a provider native-express feed ad as an AdapterExpressFeedSession. The constructor binds
 * interaction, dislike and download listeners that forward to a volatile event sink set later;
 * until it is set, events are dropped. No size is applied here: render() asks the ad to render,
 * and the outcome comes back through onRenderSuccess or onRenderFail. A destroyed flag makes
 * destroy one-shot and backs isValid, while price, metadata and bid notices pass through to the
 * ad.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJExpressFeedSession implements AdapterExpressFeedSession {
    private final TTNativeExpressAd ad;
    /**
     * Set only by destroy; isValid returns its inverse, so a session is valid from construction
     * until its first destroy.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Volatile so that callbacks on provider threads see a sink set elsewhere; each callback reads
     * it once into a local.
     */
    private volatile AdapterAdEventSink eventSink;

    TapCSJExpressFeedSession(TTNativeExpressAd ad, Context context) {
        this.ad = ad;
        bindInteractionEvents();
        bindDislike(context);
        bindDownloadEvents();
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink;
    }

    private void bindInteractionEvents() {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onClick(view);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onShow(view);
                }
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onRenderFailure(view, code, message);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // No layout is forced on the rendered view; the provider's reported width and
                // height go to the sink unchanged.
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onRenderSuccess(view, width, height);
                }
            }
        });
    }

    private void bindDislike(Context context) {
        // Without an Activity the dislike callback is not bound, so a dislike produces no close
        // event.
        if (!(context instanceof Activity)) {
            return;
        }
        try {
            ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Remove the disliked ad from its container before reporting the close.
                    View view = ad.getExpressAdView();
                    // The view is removed only if it sits in a ViewGroup; a null or detached view
                    // is skipped, but the close is still reported.
                    if (view != null && view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    AdapterAdEventSink sink = eventSink;
                    if (sink != null) {
                        sink.onClose();
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onShow() {
                }
            });
        } catch (RuntimeException ignored) {
        }
    }

    private void bindDownloadEvents() {
        ad.setDownloadListener(new TTAppDownloadListener() {
            // finished and installed keep completion and install to a single report each;
            // downloading resets on pause or failure so a resumed download reports a start again.
            private final AtomicBoolean finished = new AtomicBoolean(false);
            private final AtomicBoolean installed = new AtomicBoolean(false);
            private final AtomicBoolean downloading = new AtomicBoolean(false);

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                if (sink == null) {
                    return;
                }
                // Only the first active tick since the last reset reports a start.
                if (downloading.compareAndSet(false, true)) {
                    sink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                downloading.set(false);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onDownloadPause(totalBytes, totalBytes, currBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                downloading.set(false);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onDownloadFailure(totalBytes, totalBytes, currBytes, appName, fileName, -1, "");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null && finished.compareAndSet(false, true)) {
                    sink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null && installed.compareAndSet(false, true)) {
                    sink.onInstalled(0L, appName, fileName);
                }
            }
        });
    }

    @Override
    public void render(AdapterExpressFeedRenderOptions options) {
        // The options are not read; the ad renders with its own settings and reports back through
        // the interaction listener bound in the constructor.
        ad.render();
    }

    @Override
    public void destroy() {
        // The compareAndSet ensures only the first call reaches ad.destroy(); later calls do
        // nothing.
        if (destroyed.compareAndSet(false, true)) {
            ad.destroy();
        }
    }

    @Override
    public boolean isValid() {
        return !destroyed.get();
    }

    @Override
    public long getPrice() {
        // The price comes from the same Utils helper the banner session uses.
        return Utils.getCSJPrice(ad);
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        // The traced price is the double that ad.win receives; winningPrice and winnerName are not
        // passed on.
        ProviderNoticeTrace.recordArguments("price", (double) highestLosingPrice);
        ad.win((double) highestLosingPrice);
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        // The reason sent is always the fixed "102", together with the caller's winning bidder,
        // and it is traced before ad.loss.
        ProviderNoticeTrace.recordArguments(
                "price",
                (double) winningPrice,
                "lossReason",
                "102",
                "winBidder",
                winBidder
        );
        ad.loss((double) winningPrice, "102", winBidder);
    }
}
