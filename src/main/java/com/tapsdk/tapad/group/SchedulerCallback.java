package com.tapsdk.tapad.group;

import android.os.SystemClock;

import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.AdSessionBase;
import com.tapsdk.tapad.internal.runtime.ProviderBridgeRuntime;
import com.tapsdk.tapad.internal.runtime.mediation.MediationSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One app load across its sources, in plain Java where the product had a native core: it starts
 * a LoadSession per source, waits for all of them or the deadline, settles the schedule (the
 * highest price wins, every ad gets its win or loss notice), hands the winner to the app and
 * tears the losers down. Runs on the runtime thread.
 */
public final class SchedulerCallback {

    public final LoadContext loadContext;
    public final BidSettlementReporter recorder = new BidSettlementReporter();
    public final String adRequestId;
    public final boolean reportEnabled;
    public final List<LoadSession> sessions = new ArrayList<>();
    public AdSchedule schedule;
    private final Runnable deadlineTask = this::onDeadline;
    private int pending;
    private boolean settled;

    public SchedulerCallback(LoadContext loadContext, String adRequestId, boolean reportEnabled) {
        this.loadContext = loadContext;
        this.adRequestId = adRequestId;
        this.reportEnabled = reportEnabled;
    }

    /**
     * Starts the load of a mediation result: one session per configured source, each on the load
     * executor, within the space's timeout.
     */
    public static void begin(LoadContext loadContext, JSONObject result) {
        SchedulerCallback load = new SchedulerCallback(loadContext,
                result.optString("ad_request_id"), result.optBoolean("report_enabled"));
        long deadline = SystemClock.uptimeMillis() + result.optLong("timeout_ms", 3000L);
        JSONArray configs = result.optJSONArray("configs");
        List<PendingAd> pendingAds = new ArrayList<>();
        for (int i = 0; configs != null && i < configs.length(); i++) {
            LoadSession session = new LoadSession(load, new MediationSource(configs.optJSONObject(i)), i, deadline);
            load.sessions.add(session);
            pendingAds.add(session);
        }
        load.schedule = new AdSchedule(result.optLong("schedule_id"), pendingAds, load);
        if (!load.schedule.accepting) {
            load.schedule.failSchedule("invalid_sources");
            return;
        }
        load.pending = load.sessions.size();
        SchedulerNativeBridge.postAtTime(load.deadlineTask, deadline);
        for (LoadSession session : load.sessions) {
            LoadExecutors.POOL.execute(new TaskRunnable(session));
        }
    }

    /** A session has its result, ads or a failure. */
    public void onSessionDone(LoadSession session) {
        if (--pending == 0) {
            settle();
        }
    }

    /** Sessions still loading are aborted; the load settles with what it has. */
    public void onDeadline() {
        for (LoadSession session : sessions) {
            if (session.state.compareAndSet(1, 3)) {
                synchronized (recorder) {
                    AttemptRecord attempt = recorder.pendingAttempts.get(session.requestId.get());
                    if (attempt != null) {
                        attempt.aborted = true;
                    }
                    recorder.closedRequests.add(session.requestId.get());
                }
            }
        }
        settle();
    }

    /**
     * The highest price wins: a bidding source's network price, otherwise its configured price.
     * The winner learns the highest losing price, each loser the winning one.
     */
    public void settle() {
        if (settled) {
            return;
        }
        settled = true;
        SchedulerNativeBridge.cancel(deadlineTask);
        LoadSession winner = null;
        long winningPrice = -1L;
        long highestLosingPrice = 0L;
        for (LoadSession session : sessions) {
            if (session.entities.isEmpty()) {
                continue;
            }
            long price = session.price();
            if (price > winningPrice) {
                highestLosingPrice = Math.max(highestLosingPrice, winningPrice);
                winningPrice = price;
                winner = session;
            } else {
                highestLosingPrice = Math.max(highestLosingPrice, price);
            }
        }
        Set<Long> filled = new HashSet<>();
        for (LoadSession session : sessions) {
            if (!session.entities.isEmpty()) {
                filled.add(session.requestId.get());
            }
        }
        ProviderBridgeRuntime.recordLoad(adRequestId, Math.max(0L, winningPrice), filled);
        if (winner == null) {
            schedule.finishSchedule(false);
        } else {
            int winnerNetwork = winner.config.network;
            for (LoadSession session : sessions) {
                boolean won = session == winner;
                MediationSource source = session.config;
                source.winningPrice = winningPrice;
                source.highestLosingPrice = highestLosingPrice;
                source.winnerNetwork = winnerNetwork;
                for (AdEntity entity : session.entities) {
                    SettlementCandidate candidate = new SettlementCandidate(won, entity.getAdTrackId(),
                            session.price(), highestLosingPrice, winningPrice, winnerNetwork);
                    boolean accepted = true;
                    try {
                        AdSchedule.settleCandidate(entity, candidate);
                    } catch (IllegalStateException e) {
                        accepted = false;
                    }
                    // A winner the bridge refuses is nobody's: it goes like a loser.
                    if (won && accepted) {
                        schedule.settledQueue.items.add(entity);
                    } else {
                        disposeAll(List.of(entity));
                    }
                }
            }
            schedule.finishSchedule(!schedule.settledQueue.items.isEmpty());
        }
        recorder.settle(adRequestId, reportEnabled);
    }

    public void onFinish(boolean won, List<AdEntity> orderedSettlements) {
        if (won) {
            loadContext.succeed(orderedSettlements);
        } else {
            loadContext.fail(200003, "无填充", true);
        }
    }

    public static void disposeAll(List<? extends AdEntity> ads) {
        for (AdEntity ad : ads) {
            if (ad instanceof AdSessionBase) {
                ((AdSessionBase) ad).dispose();
            } else {
                ad.release();
            }
        }
    }
}
