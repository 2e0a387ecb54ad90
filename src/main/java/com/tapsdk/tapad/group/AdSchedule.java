/*
 * Tracks one scheduling round of pending ad loads, keyed by config id, and the AdEntity
 * settlements collected in settledQueue. The constructor either accepts the whole list or sets
 * accepting to false with an empty map. A round ends once, through either finishSchedule or
 * failSchedule; the shared finished flag makes the later call do nothing. settleCandidate writes a
 * candidate's bid outcome into an entity and reports a win or show event.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.SettlementResult;
import com.tapsdk.tapad.internal.runtime.ProviderBridgeRuntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class AdSchedule {

    public final long scheduleId;
    public final CandidateBatchEncoder executor;
    /**
     * Keyed by config id widened to long; LinkedHashMap keeps the order of the constructor's list.
     */
    public final LinkedHashMap<Long, PendingAd> pendingAds =
            new LinkedHashMap<>();
    public final SettledQueue settledQueue =
            new SettledQueue();
    public final SchedulerCallback callback;
    /**
     * Cleared by any constructor rejection and by failSchedule.
     */
    public boolean accepting = true;
    public boolean finished;

    /**
     * Rejects a zero scheduleId, a null or empty list, more than 256 entries, a null entry, and a
     * non-positive or repeated config id. On a null entry or a bad id the map is cleared, so no
     * partial set remains. Example: ids [4, 7, 4] fail at the third put, which returns the
     * existing entry, leaving the map empty.
     */
    public AdSchedule(long scheduleId, List<PendingAd> pendingAds, SchedulerCallback callback) {
        this.scheduleId = scheduleId;
        this.callback = callback;
        this.executor = new CandidateBatchEncoder(scheduleId);
        if (scheduleId == 0L || pendingAds == null || pendingAds.isEmpty()) {
            accepting = false;
            return;
        }
        if (pendingAds.size() > 256) {
            accepting = false;
            return;
        }
        for (PendingAd pendingAd : pendingAds) {
            if (pendingAd == null) {
                accepting = false;
                this.pendingAds.clear();
                return;
            }
            // Each pending ad must be a LoadSession; any other type throws ClassCastException
            // here.
            int configId = ((LoadSession) pendingAd).config.id;
            if (configId <= 0
                    || this.pendingAds.put((long) configId, pendingAd) != null) {
                accepting = false;
                this.pendingAds.clear();
                return;
            }
        }
    }

    /**
     * If ProviderBridgeRuntime rejects the candidate, this throws before the entity is touched.
     * The amount goes into the third SettlementResult slot on a loss and the fourth on a win.
     * Example: a won amount of 120 gives (bid, floor, 0, 120); a loss gives (bid, floor, 120, 0).
     * Errors from the reporting hooks are swallowed, so the settlement stands.
     */
    public static void settleCandidate(AdEntity entity, SettlementCandidate candidate) {
        if (!ProviderBridgeRuntime.accepts(
                entity.source(),
                candidate.won,
                candidate.bidId,
                candidate.bidPrice,
                candidate.amount)) {
            throw new IllegalStateException("shared Rust rejected candidate settlement");
        }
        entity.bidPrices = new SettlementResult(
                candidate.bidPrice,
                candidate.floorPrice,
                candidate.won ? 0L : candidate.amount,
                candidate.won ? candidate.amount : 0L);
        AdNetworkType networkType =
                AdNetworkType.getAdNetworkForValue(candidate.networkValue);
        try {
            if (candidate.won) {
                entity.bidHooks.reportWinEvent(entity, networkType);
            } else {
                entity.bidHooks.reportShowEvent(entity, networkType);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A null result or a second call does nothing. The queue is copied and cleared first. Only
     * when onFinish returns normally with won true do the entities stay alive for the callback;
     * otherwise each non-null entity is released and its errors are ignored.
     */
    public final void finishSchedule(Boolean won) {
        if (won == null || finished) {
            return;
        }
        finished = true;
        SettledQueue queue = settledQueue;
        List<AdEntity> orderedSettlements = Collections.unmodifiableList(new ArrayList<>(queue.items));
        queue.items.clear();
        boolean retained = false;
        try {
            callback.onFinish(won, orderedSettlements);
            retained = won;
        } catch (Throwable ignored) {
        }
        if (retained) {
            return;
        }
        for (AdEntity entity : orderedSettlements) {
            if (entity == null) {
                continue;
            }
            try {
                entity.release();
            } catch (Throwable ignored) {
            }
        }
    }

    public final void failSchedule(String code) {
        // accepting is cleared on every call, but the failure is reported only if the round has
        // not already finished.
        boolean notifyFailure = !finished;
        accepting = false;
        if (!notifyFailure) {
            return;
        }
        finished = true;
        try {
            SchedulerCallback target = callback;
            // A null or empty code becomes "scheduler_failed".
            String reason = code == null || code.isEmpty() ? "scheduler_failed" : code;
            LoadContext loadContext = target.loadContext;
            loadContext.fail(200001,
                    target.loadContext.logTag + ", Rust 调度执行失败 (" + reason + ")", true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds "code:SimpleName" and adds ":message" when the trimmed message is non-empty, capped
     * at 256 characters. Example: ("e1", an IOException with message "  boom ") gives
     * "e1:IOException:boom".
     */
    public static String describeError(String code, Throwable throwable) {
        String detail = code + ":" + throwable.getClass().getSimpleName();
        String message = throwable.getMessage();
        if (message != null && !message.trim().isEmpty()) {
            detail = detail + ":" + message.trim();
        }
        if (detail.length() <= 256) {
            return detail;
        }
        return detail.substring(0, 256);
    }
}
