/*
 * Adapts one iQIYI banner ad to the host's banner-session interface. SDK interaction callbacks are
 * forwarded to whichever event sink is currently set. The banner view is wrapped lazily in a
 * FrameLayout that is cached and reused. Render success is posted to the main thread, where the
 * view is built and reported with its size. Price and bid reports read the ad's extra map on each
 * call. After destroy, getView returns null, queued render reports are dropped, and the cleared
 * sink makes later SDK callbacks do nothing.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mcto.sspsdk.IQyBanner;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class TapIQYBannerSession implements AdapterBannerSession {
    private static final int VIEW_ATTACH_ERROR = -1;
    private static final String VIEW_ATTACH_ERROR_MESSAGE = "爱奇艺 Banner 视图挂载失败";

    private final IQyBanner ad;
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so that destroy can remove exactly this queued task with
     * removeCallbacks.
     */
    private final Runnable renderSuccessTask = this::dispatchRenderSuccess;
    /**
     * These are volatile so that a write on one thread is seen by SDK callbacks or the main-thread
     * task running on another.
     */
    private volatile boolean destroyed;
    private volatile AdapterAdEventSink eventSink;
    private FrameLayout container;

    TapIQYBannerSession(IQyBanner ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;
        ad.setBannerInteractionListener(new IQyBanner.IAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Each callback copies the sink to a local first, so a destroy that clears
                // eventSink between the check and the call cannot cause a null dereference.
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onShow(getView());
                }
            }

            @Override
            public void onAdClick() {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onClick(null);
                }
            }

            @Override
            public void onAdClose() {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onClose();
                }
            }

            @Override
            public void onRenderSuccess() {
                // Reporting is deferred to the main thread, where dispatchRenderSuccess calls
                // getView to create the FrameLayout.
                mainHandler.post(renderSuccessTask);
            }

            @Override
            public void onAdStart() {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onVideoStart();
                }
            }

            @Override
            public void onAdStop() {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onVideoPause();
                }
            }

            @Override
            public void onAdComplete() {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onVideoComplete(0);
                }
            }

            @Override
            public void onAdPlayError() {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onVideoFailure(VIEW_ATTACH_ERROR, "爱奇艺banner播放错误");
                }
            }
        });
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        eventSink = sink;
    }

    @Override
    public View getView() {
        if (destroyed) {
            return null;
        }
        FrameLayout current = container;
        if (current != null) {
            return current;
        }
        // The first successful call wraps the SDK banner view in a new FrameLayout that fills it,
        // then caches that layout. A null banner view or a RuntimeException returns null and
        // caches nothing, so the next call tries again.
        try {
            View bannerView = ad.getBannerView();
            if (bannerView == null) {
                return null;
            }
            FrameLayout layout = new FrameLayout(bannerView.getContext());
            layout.addView(bannerView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // destroy may have run while the layout was being built. In that case the banner is
            // detached again and nothing is cached.
            if (destroyed) {
                layout.removeView(bannerView);
                return null;
            }
            container = layout;
            return layout;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    @Override
    public void destroy() {
        // The flag is set first so that a render task already running stops at its next destroyed
        // check. removeCallbacks then drops a task that is still queued.
        destroyed = true;
        mainHandler.removeCallbacks(renderSuccessTask);
        eventSink = null;
        ad.destroy();
    }

    private void dispatchRenderSuccess() {
        if (destroyed) {
            return;
        }
        AdapterAdEventSink sink = eventSink;
        if (sink == null) {
            return;
        }
        View view = getView();
        // destroy may run during getView. Re-checking here keeps a destroyed session from
        // reporting to the sink it had captured earlier.
        if (destroyed) {
            return;
        }
        if (view == null) {
            sink.onRenderFailure(null, VIEW_ATTACH_ERROR, VIEW_ATTACH_ERROR_MESSAGE);
            return;
        }
        // getWidth and getHeight return 0 until the view has been laid out, so a layout built just
        // now reports a size of 0 by 0.
        sink.onRenderSuccess(view, view.getWidth(), view.getHeight());
    }

    @Override
    public long getPrice() {
        // Parses the "price" extra as a long. For example, "1200" gives 1200. Missing extras, a
        // missing key, or text such as "12.5" that fails parsing all give 0.
        Map<String, String> adExtra = ad.getAdExtra();
        if (adExtra == null) {
            return 0;
        }
        try {
            if (!adExtra.containsKey("price")) {
                return 0;
            }
            return Long.parseLong(adExtra.get("price"));
        } catch (RuntimeException exception) {
            return 0;
        }
    }

    @Override
    public Map<String, Object> getMetadata() {
        Map<String, String> adExtra = ad.getAdExtra();
        if (adExtra == null) {
            adExtra = Collections.emptyMap();
        }
        Map<String, Object> metadata = new HashMap<>();
        // Only impressionId, renamed to request_id, and price, kept as a string, are copied.
        // Absent keys are left out rather than stored as null.
        if (adExtra.containsKey("impressionId")) {
            metadata.put("request_id", adExtra.get("impressionId"));
        }
        if (adExtra.containsKey("price")) {
            metadata.put("price", adExtra.get("price"));
        }
        return AdapterAdMetadata.fromProvider(metadata);
    }

    /**
     * Reports the impression ID (null when there are no extras), the placement, the fixed value
     * 5564, the highest losing price and the winner name.
     */
    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        Map<String, String> adExtra = ad.getAdExtra();
        IQYBidInfoReporter.reportWin(
                adExtra == null ? null : adExtra.get("impressionId"),
                placementId,
                5564,
                highestLosingPrice,
                winnerName
        );
    }

    /**
     * Sends the same identifiers as sendWin, plus the winning price, the winning bidder and a
     * fixed reason of 1.
     */
    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        Map<String, String> adExtra = ad.getAdExtra();
        IQYBidInfoReporter.reportLoss(
                adExtra == null ? null : adExtra.get("impressionId"),
                placementId,
                5564,
                winningPrice,
                winBidder,
                1
        );
    }
}
