/*
 * Adapts a provider native-express banner ad to AdapterBannerSession. The constructor wires
 * interaction, dislike and download listeners onto the ad. All of them forward to an event sink
 * that may be set later through setEventSink, and events that arrive before it is set are dropped.
 * getView triggers rendering at most once and forces the banner's fixed pixel size onto the view.
 * show attaches that view to the Activity's content FrameLayout at the top or bottom, while price,
 * metadata and win/loss notices pass straight to the ad.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJBannerSession implements AdapterBannerSession {
    private final TTNativeExpressAd ad;
    /**
     * The fixed banner size in pixels is applied both when the view renders and when it is
     * attached.
     */
    private final int bannerWidthPx;
    private final int bannerHeightPx;
    /**
     * Ensures ad.render() runs only once, however often getView or show is called.
     */
    private final AtomicBoolean renderRequested = new AtomicBoolean(false);
    /**
     * Volatile because provider callbacks may read it on a thread other than the one calling
     * setEventSink. Each callback copies it into a local before the null check, so the value
     * cannot change between the check and its use.
     */
    private volatile AdapterAdEventSink eventSink;

    TapCSJBannerSession(
            TTNativeExpressAd ad,
            Context context,
            int bannerWidthPx,
            int bannerHeightPx
    ) {
        this.ad = ad;
        this.bannerWidthPx = bannerWidthPx;
        this.bannerHeightPx = bannerHeightPx;
        // Binding in the constructor means the ad has listeners from creation on; the current sink
        // decides whether each event goes anywhere.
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
                // The size is applied again after rendering because the rendered view may carry
                // its own layout params.
                applyBannerLayout(view);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onRenderSuccess(view, width, height);
                }
            }
        });
    }

    private void bindDislike(Context context) {
        // The dislike callback needs an Activity; with any other Context it is not wired, and no
        // close event comes from a dislike.
        if (!(context instanceof Activity)) {
            return;
        }
        // Runtime exceptions from setDislikeCallback are swallowed, so a dislike binding problem
        // does not stop the session from being built.
        try {
            ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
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
            // Per-listener flags: finished and installed make completion and install one-shot,
            // while downloading lets a start fire again after a pause or failure.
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
                // Only the first active tick after idle, pause or failure reports a start: active,
                // active, paused, active gives two starts.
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
                    // The install callback carries no time, so 0 is passed.
                    sink.onInstalled(0L, appName, fileName);
                }
            }
        });
    }

    @Override
    public View getView() {
        if (renderRequested.compareAndSet(false, true)) {
            ad.render();
        }
        // The express view may be null; applyBannerLayout returns early on null and show returns
        // false.
        View view = ad.getExpressAdView();
        applyBannerLayout(view);
        return view;
    }

    @Override
    public boolean show(Activity activity, int location, int marginPx) {
        if (activity == null) {
            return false;
        }
        // getView starts rendering if it has not begun, so the view may still be rendering when
        // attached.
        View view = getView();
        if (view == null) {
            return false;
        }
        // Only a FrameLayout content root is supported, because placement relies on
        // FrameLayout.LayoutParams gravity.
        View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (!(contentView instanceof FrameLayout)) {
            return false;
        }
        // Detaching from any previous parent avoids addView's exception for a child that already
        // has a parent, and lets show be called again to move the banner.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
        // Location 0 pins the banner to the top with marginPx above it; any other value pins it to
        // the bottom. For example, location 1 with marginPx 24 gives a 24 px bottom margin,
        // centred horizontally.
        if (location == 0) {
            params.setMargins(0, marginPx, 0, 0);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            params.setMargins(0, 0, 0, marginPx);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        ((FrameLayout) contentView).addView(view, params);
        return true;
    }

    private void applyBannerLayout(View view) {
        if (view == null) {
            return;
        }
        // Existing params are copied rather than changed in place, keeping fields such as margins
        // and gravity while width and height are overwritten; a view without params gets fresh
        // ones.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        FrameLayout.LayoutParams layoutParams;
        if (params instanceof FrameLayout.LayoutParams) {
            layoutParams = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) params);
        } else if (params != null) {
            layoutParams = new FrameLayout.LayoutParams(params);
        } else {
            layoutParams = new FrameLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
        }
        layoutParams.width = bannerWidthPx;
        layoutParams.height = bannerHeightPx;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public long getPrice() {
        // The price is read from the ad by the shared Utils helper, the same way the feed session
        // reads it.
        return Utils.getCSJPrice(ad);
    }

    @Override
    public Map<String, Object> getMetadata() {
        // The provider's media extra info is converted into the common metadata map.
        return AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        // The traced arguments match what is sent to the ad, with the price widened to double;
        // winningPrice and winnerName are not passed on.
        ProviderNoticeTrace.recordArguments("price", (double) highestLosingPrice);
        ad.win((double) highestLosingPrice);
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        // The loss notice always carries the fixed reason "102" and the caller's winning bidder,
        // and the same values are traced before ad.loss.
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
