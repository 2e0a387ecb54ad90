/*
 * Receives one adapter's load results for a LoadSession and forwards them to its LoadResultSink.
 * onProviderLoad records an AttemptRecord for the session's current request id under the
 * BidSettlementReporter lock, then runs the provider action and marks the attempt as returned or
 * failed. onSuccess turns adapter sessions into AdEntity objects, and any failure goes to
 * sink.deliverProviderFailure.
 */
package com.tapsdk.tapad.group;

import android.os.SystemClock;

import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.ads.AdEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AdapterLoadCallbackImpl implements AdapterLoadCallback<AdapterAdSession> {

    public final LoadResultSink sink;
    public final AdSessionNormalizer normalizer;

    public AdapterLoadCallbackImpl(LoadResultSink sink, AdSessionNormalizer normalizer) {
        this.sink = sink;
        this.normalizer = normalizer;
    }

    @Override
    public final void onFailure(int code, String message) {
        sink.deliverProviderFailure(code, message);
    }

    @Override
    public final void onProviderLoad(Runnable action, AdapterConsumer<Map<String, Object>> onNoFill) {
        LoadResultSink current = sink;
        // only while the load is still pending and before its deadline
        if (current.owner.state.get() != 1
                || SystemClock.uptimeMillis() >= current.owner.deadlineUptimeMs) {
            return;
        }
        // Beyond the state and deadline check, the attempt is dropped silently if settlement is
        // done or this request id is closed. A second attempt for the same id throws instead.
        LoadSession session = current.owner;
        BidSettlementReporter recorder = session.settlement
                .recorder;
        int configId = session.config.id;
        long requestId = session.requestId.get();
        AttemptRecord attempt = new AttemptRecord(configId, onNoFill);
        synchronized (recorder) {
            if (recorder.settled || recorder.closedRequests.contains(requestId)) {
                return;
            }
            if (recorder.pendingAttempts.containsKey(requestId)) {
                throw new IllegalStateException("duplicate provider load");
            }
            recorder.pendingAttempts.put(requestId, attempt);
        }
        // A flag is used instead of a catch, so an exception from the action still propagates
        // unchanged while the attempt is marked failed.
        boolean completed = false;
        try {
            action.run();
            attempt.returned = true;
            completed = true;
        } finally {
            if (!completed) {
                attempt.failed = true;
            }
        }
    }

    @Override
    public final void onSuccess(List<AdapterAdSession> adapterSessions) {
        // A null or empty list is delivered as an empty success, not as a failure.
        if (adapterSessions == null || adapterSessions.isEmpty()) {
            sink.deliverSuccess(Collections.emptyList());
            return;
        }
        BidSettlementReporter recorder = sink.owner.settlement.recorder;
        synchronized (recorder) {
            // Reporting is enabled before normalization starts.
            recorder.reportEnabled = true;
        }
        List<AdEntity> entities = new ArrayList<>(adapterSessions.size());
        try {
            for (AdapterAdSession adapterSession : adapterSessions) {
                if (adapterSession == null) {
                    continue;
                }
                // Null sessions are skipped, and a session that normalizes to null is destroyed at
                // once.
                AdEntity adEntity = normalizer.normalize(adapterSession);
                if (adEntity == null) {
                    adapterSession.destroy();
                    continue;
                }
                entities.add(adEntity);
            }
            sink.deliverSuccess(entities);
        } catch (Throwable throwable) {
            for (AdapterAdSession adapterSession : adapterSessions) {
                if (adapterSession == null) {
                    continue;
                }
                try {
                    adapterSession.destroy();
                } catch (Throwable ignored) {
                }
            }
            sink.deliverProviderFailure(
                    3006,
                    "adapter session normalization failed: "
                            + throwable.getClass().getSimpleName());
        }
    }
}
