/*
 * Builds tracking parameter maps for an ad and sends them through NoticeRuntime.track under
 * numeric event codes. It also runs the provider win and loss notice flow. A report method tracks
 * its event and then calls dispatchNotice, which queries ProviderBridgeRuntime on the bridge
 * thread. runNoticeBridge checks the response and, when notification is asked for, hands delivery
 * to the main thread. The delivery callback sends the price through the session's sendWin or
 * sendLoss inside ProviderNoticeTrace.capture and tracks the result as event 24. Each step that
 * ends the attempt reports a status string as event 80 and releases the adapter hold taken at the
 * start.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.AdapterNativeCreativeSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.NoticeRuntime;
import com.tapsdk.tapad.internal.runtime.ProviderBridgeRuntime;
import com.tapsdk.tapad.internal.utils.MainThreadExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds tracking parameters for ads and dispatches bid notices to their providers.
 */
public final class AdReporter {
    /**
     * Shared scheduler state; markReported sets its reported flag.
     */
    public final SchedulerCallback state = new SchedulerCallback();

    /**
     * Tracks event 14, then asks the bridge for a settlement-phase win notice. When the bridge
     * says to notify, reportWin passes the provider notice to the session.
     */
    public final void reportWinEvent(AdEntity ad, AdNetworkType networkType) {
        NoticeRuntime.track(14, buildTrackParams(ad, 0, "", null, null));
        dispatchNotice(ad, true, true, null, (notice) ->
                reportWin(ad, networkType, notice));
    }

    /**
     * Tracks event 24 with is_win true, plus any provider params captured while sendWinNotice
     * runs.
     */
    public final void reportWin(AdEntity ad, AdNetworkType networkType, JSONObject notice) {
        HashMap<String, Object> params = buildTrackParams(ad, 0, "", null, null);
        params.put("is_win", true);
        reportWithCapture(params, () ->
                sendWinNotice(ad, notice, networkType));
    }

    /**
     * A null networkType is recorded as an empty win_bidder.
     */
    public final void reportLoss(AdEntity ad, String lossReason, AdNetworkType networkType, JSONObject notice) {
        HashMap<String, Object> params = buildTrackParams(ad, 0, "", null, null);
        params.put("is_win", false);
        params.put("loss_reason", lossReason);
        params.put("win_bidder", networkType != null ? networkType.getName() : "");
        reportWithCapture(params, () ->
                sendLossNotice(ad, notice, networkType));
    }

    /**
     * Tracks event 9 and asks for a settlement-phase notice with win false. If it is delivered,
     * reportLoss runs with an empty loss reason.
     */
    public final void reportShowEvent(AdEntity ad, AdNetworkType networkType) {
        NoticeRuntime.track(9, buildTrackParams(ad, 0, "", null, null));
        dispatchNotice(ad, true, false, null, (notice) ->
                reportLoss(ad, "", networkType, notice));
    }

    /**
     * Reached from reportWinPrice; the same price, bidder and reason go both into the tracked
     * params and into sendLossPrice.
     */
    public final void reportLossWithPrice(AdEntity ad, long price, String winBidder, String lossReason,
                                          JSONObject notice) {
        HashMap<String, Object> params = buildTrackParams(ad, 0, "", null, null);
        params.put("is_win", false);
        params.put("first_price", price);
        params.put("win_bidder", winBidder);
        params.put("loss_reason", lossReason);
        reportWithCapture(params, () ->
                sendLossPrice(ad, notice, price, lossReason, winBidder));
    }

    /**
     * Reached from reportSecondPrice; the second price is tracked and also used as the default
     * highest losing price in sendWinPrice.
     */
    public final void reportSecondPriceWin(AdEntity ad, long secondPrice, JSONObject notice) {
        HashMap<String, Object> params = buildTrackParams(ad, 0, "", null, null);
        params.put("is_win", true);
        params.put("second_price", secondPrice);
        reportWithCapture(params, () -> sendWinPrice(ad, notice, secondPrice));
    }

    /**
     * Runs action inside ProviderNoticeTrace.capture. The consumer given to capture receives a
     * provider string, which sendParams adds to params before tracking.
     */
    public final void reportWithCapture(HashMap<String, Object> params, Runnable action) {
        ProviderNoticeTrace.capture(action, (providerParams) ->
                sendParams(params, providerParams));
    }

    /**
     * Mutates the caller's map. A null provider leaves provider_params out but still tracks event
     * 24.
     */
    public final void sendParams(Map<String, Object> params, String provider) {
        if (provider != null) {
            params.put("provider_params", provider);
        }
        NoticeRuntime.track(24, params);
    }

    /**
     * Values in the provider notice override the stored bid prices key by key. With stored winning
     * 500 and a notice of {"winning_price":600}, the call is sendWin(storedLosing, 600, name). A
     * null networkType sends an empty name.
     */
    public static void sendWinNotice(AdEntity ad, JSONObject notice, AdNetworkType networkType) {
        long storedLosingPrice = ad.bidPrices.highestLosingPrice;
        long storedWinningPrice = ad.bidPrices.winningPrice;
        String name;
        if (networkType == null) {
            name = "";
        } else {
            name = networkType.getName();
        }

        long highestLosingPrice = notice != null ? notice.optLong("highest_losing_price", storedLosingPrice) : storedLosingPrice;
        long winningPrice = notice != null ? notice.optLong("winning_price", storedWinningPrice) : storedWinningPrice;

        ((AdSessionBase) ad).session.sendWin(highestLosingPrice, winningPrice, name);
    }

    /**
     * A null notice uses the three-argument sendLoss with the caller's values. Otherwise the
     * four-argument form adds provider_source, and an int provider_loss_reason such as 2 becomes
     * "2" in place of the caller's reason.
     */
    public static void sendLossPrice(AdEntity ad, JSONObject notice, long price, String reason,
                                     String winBidder) {
        if (notice == null) {
            ((AdSessionBase) ad).session.sendLoss(price, reason, winBidder);
        } else {
            long winningPrice = notice.optLong("winning_price", price);
            String lossReason = notice.has("provider_loss_reason")
                    ? String.valueOf(notice.optInt("provider_loss_reason")) : reason;
            String providerSource = notice.optString("provider_source", "");
            ((AdSessionBase) ad).session.sendLoss(winningPrice, lossReason, winBidder, providerSource);
        }
    }

    /**
     * Uses the stored loss price as the default, and the loss reason is empty unless the provider
     * notice carries one.
     */
    public static void sendLossNotice(AdEntity ad, JSONObject notice, AdNetworkType networkType) {
        long price = ad.bidPrices.lossPrice;
        String name;
        if (networkType != null) {
            name = networkType.getName();
        } else {
            name = "";
        }

        if (notice == null) {
            ((AdSessionBase) ad).session.sendLoss(price, "", name);
        } else {
            long winningPrice = notice.optLong("winning_price", price);
            String lossReason = notice.has("provider_loss_reason")
                    ? String.valueOf(notice.optInt("provider_loss_reason")) : "";
            String providerSource = notice.optString("provider_source", "");
            ((AdSessionBase) ad).session.sendLoss(winningPrice, lossReason, name, providerSource);
        }
    }

    /**
     * settlement true is used by the show and win events and false by the price reports;
     * reportNotice records them as "settlement" and "media". The query runs on the bridge thread,
     * and delivery is handed to MainThreadExecutor. Every status from the attempt is tracked
     * through reportNotice.
     */
    public static void dispatchNotice(AdEntity ad, boolean settlement, boolean win, JSONObject request,
                                      NoticeDelivery delivery) {
        DirichletRuntime inst = DirichletRuntime.getInstance();
        // The query is wrapped in a source, so it runs only when the scheduled task runs, on the
        // bridge thread.
        runNoticeBridge(ad,
                () -> ProviderBridgeRuntime.queryNotice(ad.getAdTrackId(), settlement,
                        win, request),
                (task) -> {
                    // Run inline when already on the bridge thread, otherwise hand the task over.
                    if (inst.isBridgeThread()) {
                        task.run();
                        return true;
                    }
                    // A false result from postToBridge makes runNoticeBridge report
                    // bridge_unavailable and release the hold itself.
                    return inst.postToBridge(task);
                },
                MainThreadExecutor::execute,
                delivery,
                (status) ->
                        reportNotice(ad, settlement, win, status));
    }

    /**
     * Takes a hold on the adapter, then schedules a task that reads the bridge response. The task
     * reports any error status and stops unless notify_provider is true. The AD_GDT network type
     * is also stopped unless its notice has all four price fields. Otherwise delivery is passed to
     * adapterThread, and invokeNotice releases the hold after delivery.
     */
    public static void runNoticeBridge(AdEntity ad, NoticeSource source, NoticeScheduler scheduler,
                                       AdapterConsumer<Runnable> adapterThread, NoticeDelivery delivery,
                                       AdapterConsumer<String> statusConsumer) {
        // Only AdSessionBase ads take a hold; others get a no-op. acquireAdapterHold may return
        // null, and the task checks for that and reports adapter_released.
        final Runnable releaseHold = ad instanceof AdSessionBase
                ? ((AdSessionBase) ad).acquireAdapterHold() : () -> {
        };
        // Swallows failures of the status consumer, so a failing tracker cannot stop the notice or
        // skip the release.
        final AdapterConsumer<String> reportStatus = (String status) -> {
            try {
                statusConsumer.accept(status);
            } catch (Throwable ignored) {
            }
        };
        // Releasing tolerates a null hold and ignores errors from it.
        final Runnable finish = () -> {
            if (releaseHold != null) {
                try {
                    releaseHold.run();
                } catch (Throwable ignored) {
                }
            }
        };
        final Runnable task = () -> {
            try {
                JSONObject response = source.get();
                // A null response is reported here and then ends the flow at the notify_provider
                // check.
                if (response == null) {
                    reportStatus.accept("bridge_unavailable");
                }
                // A provider_notice_error is only reported; whether the provider is notified still
                // depends on notify_provider.
                if (response != null && !response.isNull("provider_notice_error")) {
                    reportStatus.accept(response.optString("provider_notice_error"));
                }
                // A missing or false notify_provider ends the attempt without delivery.
                if (response == null || !response.optBoolean("notify_provider", false)) {
                    finish.run();
                    return;
                }
                if (releaseHold == null) {
                    reportStatus.accept("adapter_released");
                    finish.run();
                    return;
                }
                // For other networks this may be null and is still delivered. The send methods
                // then fall back to the stored or caller prices.
                JSONObject providerNotice = response.optJSONObject("provider_notice");
                // GDT can only be notified with the complete set of price parameters.
                if (ad.getNetworkType() == AdNetworkType.AD_GDT
                        && (providerNotice == null || !providerNotice.has("winning_price")
                        || !providerNotice.has("highest_losing_price")
                        || !providerNotice.has("provider_source")
                        || !providerNotice.has("provider_loss_reason"))) {
                    reportStatus.accept("missing_parameters");
                    finish.run();
                    return;
                }
                // Here the release moves to invokeNotice on the adapter thread, because delivery
                // has not run yet.
                adapterThread.accept(() -> invokeNotice(delivery, providerNotice, reportStatus, finish));
            } catch (Throwable t) {
                try {
                    reportStatus.accept("bridge_unavailable");
                } finally {
                    finish.run();
                }

            }

        };
        // If tryPost returns false or throws, the task will not run. The status and the release
        // must then happen here, or the hold would stay taken.
        try {
            if (scheduler.tryPost(task)) {
                return;
            }
        } catch (Throwable ignored) {
        }
        reportStatus.accept("bridge_unavailable");
        finish.run();
    }

    /**
     * Maps the delivery outcome to a status: adapter_returned on success, adapter_unsupported for
     * UnsupportedOperationException, and adapter_exception for any other throwable. The status is
     * reported before finish releases the hold.
     */
    public static void invokeNotice(NoticeDelivery delivery, JSONObject notice,
                                    AdapterConsumer<String> statusConsumer, Runnable finish) {
        String status;
        try {
            Runnable trap = () -> delivery.deliver(notice);
            try {
                trap.run();
                status = "adapter_returned";
            } catch (UnsupportedOperationException ignored) {
                status = "adapter_unsupported";
            } catch (Throwable error) {
                status = "adapter_exception";
            }

        } catch (Throwable throwable) {
            finish.run();
            throw throwable;
        }
        try {
            statusConsumer.accept(status);
        } catch (Throwable ignored) {
        }
        finish.run();
    }

    /**
     * Tracks event 80 with the track id, phase, win flag and status. Any failure is ignored so
     * notice handling goes on.
     */
    public static void reportNotice(AdEntity ad, boolean settlement, boolean win,
                                    String reason) {
        try {
            HashMap<String, Object> newParam = new HashMap<>();
            newParam.put("ad_track_id", ad.getAdTrackId());
            newParam.put("notice_phase", settlement ? "settlement" : "media");
            newParam.put("notice_win", win);
            newParam.put("notice_reason", reason);
            NoticeRuntime.track(80, newParam);
        } catch (Throwable ignored) {
        }
    }

    /**
     * error_code is added only when it is nonzero. error_msg is added when the message is
     * non-empty or the code is nonzero, so code 5 with an empty message gives error_msg "" and no
     * hash. The view size uses measured values, which are 0 before a measure pass.
     */
    public static HashMap<String, Object> buildTrackParams(AdEntity ad, int errorCode
            , String errorMsg, Activity activity, View view) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_track_id", ad.getAdTrackId());
        if (errorCode != 0) {
            params.put("error_code", errorCode);
        }
        if (!TextUtils.isEmpty(errorMsg) || errorCode != 0) {
            params.put("error_msg", errorMsg);
            if (!TextUtils.isEmpty(errorMsg)) {
                params.put("error_msg_hash", errorMsg.hashCode());
            }
        }

        if (activity != null && activity.getComponentName() != null) {
            params.put("activity_name", activity.getComponentName().getClassName());
        }
        if (view != null) {
            params.put("width", view.getMeasuredWidth());
            params.put("height", view.getMeasuredHeight());
        }
        if (ad instanceof NativeSplashAd) {
            NativeSplashAd splashAd = (NativeSplashAd) ad;
            params.put("__d_native_splash", Boolean.TRUE);
            // The tag is used only if it is a String; any other tag becomes "".
            params.put("__d_splash_view_tag", view == null ? "" : view.getTag() instanceof String ? view.getTag() : "");
            params.put("__d_splash_view_orientation",
                    view == null || view.getResources() == null
                            ? 0 : view.getResources().getConfiguration().orientation);
            params.put("__d_splash_close_position", splashAd.closePosition);
            // An unset expiry (0 or less) gives 0. Otherwise the remaining time is clamped at 0:
            // expiry 10000 at uptime 9400 gives 600, and at 10500 gives 0.
            params.put("__d_splash_remaining_ms", splashAd.expireAtUptimeMs <= 0L ? 0L : Math.max(0L,
                    splashAd.expireAtUptimeMs - SystemClock.uptimeMillis()));
            params.put("__d_splash_render_duration_ms", Math.max(0L, splashAd.renderDurationMs));
            // This duration uses wall-clock time, while the remaining time uses uptime, so
            // viewStartTimeMs must be recorded with currentTimeMillis and expireAtUptimeMs with
            // uptimeMillis.
            params.put("__d_splash_view_duration_ms", splashAd.viewStartTimeMs <= 0L ? 0L :
                    Math.max(0L, System.
                            currentTimeMillis() - splashAd.viewStartTimeMs));
            // Stays -1 when the native session cannot report it; image_mode below works the same
            // way.
            int interactionType = -1;
            try {
                interactionType = splashAd.nativeSession.getInteractionType();
            } catch (Throwable ignored) {
            }
            params.put("interaction_type", interactionType);
            int imageMode = -1;
            try {
                imageMode = splashAd.nativeSession.getImageMode();
            } catch (Throwable ignored) {
            }
            params.put("image_mode", imageMode);
            NativeSplashAd.putViewMetrics(params, "native_splash_view", view);
        }
        return params;
    }

    /**
     * Adds video_duration only for native creative sessions whose duration is above 0.
     */
    public static HashMap<String, Object> buildVideoParams(AdSessionBase ad) {
        HashMap<String, Object> params = buildTrackParams(ad, 0
                , "", null, null);
        AdapterAdSession session = ad.session;
        if (session instanceof AdapterNativeCreativeSession) {
            long durationMillis = ((AdapterNativeCreativeSession) session).getDurationMillis();
            if (durationMillis > 0L) {
                params.put("video_duration", durationMillis);
            }
        }
        return params;
    }

    /**
     * Event 7 carries the measured size of the exposed view.
     */
    public static void reportExposure(AdEntity ad, View view) {
        NoticeRuntime.track(7, buildTrackParams(ad, 0
                , "", null, view));
    }

    /**
     * Event 13 carries the showing Activity's class name.
     */
    public static void reportActivityShow(AdEntity ad, Activity activity) {
        NoticeRuntime.track(13, buildTrackParams(ad, 0
                , "", activity, null));
    }

    /**
     * Tracks event 32 with null reason and bidder stored as "". Then it asks for a media-phase
     * notice with win false, whose request carries the winning price, reason and winner name. A
     * delivered notice goes to reportLossWithPrice.
     */
    public final void reportWinPrice(AdEntity ad, long winPrice, String lossReason, String winBidder) {
        HashMap<String, Object> params = buildTrackParams(ad, 0, "", null, null);
        params.put("win_price", winPrice);
        params.put("loss_reason", lossReason == null ? "" : lossReason);
        params.put("win_bidder", winBidder == null ? "" : winBidder);
        NoticeRuntime.track(32, params);
        HashMap<String, Object> noticeFields = new HashMap<>();
        noticeFields.put("winning_price", winPrice);
        noticeFields.put("loss_reason", lossReason == null ? "" : lossReason);
        noticeFields.put("winner_name", winBidder == null ? "" : winBidder);
        JSONObject noticeRequest = new JSONObject(noticeFields);

        dispatchNotice(ad, false, false, noticeRequest, (value) ->
                reportLossWithPrice(ad, winPrice, winBidder, lossReason, value));
    }

    /**
     * Tracks event 33, then asks for a media-phase win notice whose request carries the second
     * price as highest_losing_price; delivery goes to reportSecondPriceWin.
     */
    public final void reportSecondPrice(AdEntity ad, long secondPrice) {
        HashMap<String, Object> params = buildTrackParams(ad, 0, "", null, null);
        params.put("second_price", secondPrice);
        NoticeRuntime.track(33, params);
        final HashMap<String, Object> noticeFields = new HashMap<>();
        noticeFields.put("highest_losing_price", secondPrice);
        JSONObject noticeRequest = new JSONObject(noticeFields);

        dispatchNotice(ad, false, true, noticeRequest, (value) ->
                reportSecondPriceWin(ad, secondPrice, value));
    }

    /**
     * The highest losing price defaults to secondPrice and the winning price to the stored one;
     * the winner name is always sent empty.
     */
    public static void sendWinPrice(AdEntity ad, JSONObject notice, long secondPrice) {
        long storedWinningPrice = ad.bidPrices.winningPrice;
        long highestLosingPrice = notice != null
                ? notice.optLong("highest_losing_price", secondPrice) : secondPrice;
        long winningPrice = notice != null
                ? notice.optLong("winning_price", storedWinningPrice) : storedWinningPrice;
        ((AdSessionBase) ad).session.sendWin(highestLosingPrice, winningPrice, "");
    }

    /**
     * Error fields follow buildTrackParams' rules; the download fields are added as given, nulls
     * included.
     */
    public static HashMap<String, Object> buildDownloadParams(AdEntity ad
            , long apkSize, long totalBytes, long currentBytes, String appName, String fileName, int errorCode,
            String errorMsg) {
        HashMap<String, Object> params = buildTrackParams(ad, errorCode, errorMsg, null, null);
        params.put("apk_size", apkSize);
        params.put("download_app_name", appName);
        params.put("download_total_bytes", totalBytes);
        params.put("download_total_curr_bytes", currentBytes);
        params.put("download_file_name", fileName);
        return params;
    }

    /**
     * The reported flag is set on every call, but event 15 is tracked only when the ad has a
     * non-empty track id.
     */
    public final void markReported(AdSessionBase ad) {
        state.reported = true;
        String adTrackId = ad.getAdTrackId();
        if (adTrackId != null && !adTrackId.isEmpty()) {
            NoticeRuntime.track(15, buildTrackParams(ad, 0, "", null, null));
        }
    }
}
