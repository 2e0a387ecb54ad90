/*
 * Settles the provider load attempts of one ad request once and reports each outcome as a notice.
 * settle snapshots and clears the pending state under the object lock, then reports aborted or
 * never-loaded attempts as lost and asks the notice bridge about the loaded ones. Each bridge
 * answer that matches a pending attempt by id and route key is passed through the executor to
 * runAdapter. runAdapter runs the attempt's notice consumer, captures any provider notice for
 * reportWin, and then records why the adapter finished. All notices go to noticeSink, and
 * reporting errors are swallowed.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.internal.runtime.NoticeRuntime;
import com.tapsdk.tapad.internal.runtime.ProviderBridgeRuntime;
import com.tapsdk.tapad.internal.utils.MainThreadExecutor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BidSettlementReporter {
    /**
     * Attempts waiting for settlement, keyed by attempt id; insertion order sets the order of the
     * loss reports and of the bridge query items.
     */
    public final LinkedHashMap<Long, AttemptRecord> pendingAttempts = new LinkedHashMap<>();
    public final HashSet<Integer> pendingRouteKeys = new HashSet<>();
    /** Request ids whose loads are over; a provider load for one does not start. */
    public final HashSet<Long> closedRequests = new HashSet<>();
    public final NoticeBridge noticeBridge;
    public final AdapterConsumer<Runnable> executor;
    public final ProviderNoticeSink noticeSink;
    /**
     * Read under the lock in settle and forwarded to the bridge query; whether settle reports
     * anything is decided by its own parameter, not by this field.
     */
    public boolean reportEnabled;
    /**
     * Set by the first settle call; every later call returns at once, so each snapshot is settled
     * only once.
     */
    public boolean settled;

    /**
     * Binds the bridge, executor and sink to the runtime statics; executor runs adapters through
     * MainThreadExecutor.
     */
    public BidSettlementReporter() {
        this.noticeBridge = ProviderBridgeRuntime::queryNotices;
        this.executor = MainThreadExecutor::execute;
        this.noticeSink = NoticeRuntime::track;
    }

    public final void settle(String adRequestId, boolean reportEnabled) {
        LinkedHashMap<Long, AttemptRecord> pending;
        boolean enabled;
        synchronized (this) {
            if (settled) {
                return;
            }
            settled = true;
            // Copying before clearing lets the reporting below work on a private snapshot outside
            // the lock.
            pending = new LinkedHashMap<>(pendingAttempts);
            pendingAttempts.clear();
            pendingRouteKeys.clear();
            enabled = this.reportEnabled;
        }
        // When reporting is off or nothing was pending, the snapshot is dropped without any
        // notice.
        if (!reportEnabled || pending.isEmpty()) {
            return;
        }
        try {
            // Loaded, non-aborted attempts are asked from the bridge; the rest are reported as lost.
            JSONArray reprobeItems = new JSONArray();
            for (Map.Entry<Long, AttemptRecord> entry : pending.entrySet()) {
                AttemptRecord reprobe = entry.getValue();
                if (!reprobe.aborted && reprobe.loaded) {
                    reprobeItems.put(new JSONObject()
                        .put("attempt_id", entry.getKey())
                        .put("route_key", reprobe.routeKey));
                    continue;
                }
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("ad_request_id", adRequestId);
                fields.put("attempt_id", entry.getKey());
                fields.put("__d_route_key", reprobe.routeKey);
                reportLossReason(reprobe.aborted ? "provider_load_aborted" : "provider_load_pending", fields);
            }
            // A null result means the bridge could not answer. Every attempt asked of it is then
            // reported as bridge_unavailable; the rest were reported above.
            JSONArray notices = noticeBridge.queryNotices(adRequestId, reprobeItems, enabled);
            if (notices == null) {
                for (int i = 0; i < reprobeItems.length(); i++) {
                    JSONObject asked = reprobeItems.getJSONObject(i);
                    Map<String, Object> fields = new LinkedHashMap<>();
                    fields.put("ad_request_id", adRequestId);
                    fields.put("attempt_id", asked.getLong("attempt_id"));
                    fields.put("__d_route_key", asked.getInt("route_key"));
                    reportLossReason("bridge_unavailable", fields);
                }
                return;
            }
            for (int i = 0; i < notices.length(); i++) {
                JSONObject item = notices.getJSONObject(i);
                long attemptId = item.getLong("attempt_id");
                AttemptRecord record = pending.get(attemptId);
                // Answers for unknown attempts, or with a different route key, are skipped; for
                // example, an item for attempt 7 with route key 3 is dropped if attempt 7 was
                // recorded with route key 5.
                if (record == null || record.routeKey != item.getInt("route_key")) {
                    continue;
                }
                JSONObject params = item.getJSONObject("provider_notice");
                Map<String, Object> providerParams = new LinkedHashMap<>();
                // Copies the JSON objects into plain maps before the adapter task is scheduled;
                // opt returns each stored value as is.
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    providerParams.put(key, params.opt(key));
                }
                JSONObject fieldObject = item.getJSONObject("fields");
                Map<String, Object> fields = new LinkedHashMap<>();
                for (Iterator<String> keys = fieldObject.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, fieldObject.opt(key));
                }
                try {
                    // The adapter runs later on the executor; if scheduling itself throws, that
                    // attempt is reported as bridge_unavailable.
                    executor.accept(() -> runAdapter(record, providerParams, fields));
                } catch (Throwable ignored) {
                    reportLossReason("bridge_unavailable", fields);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads aborted when the task runs rather than when it was scheduled. An aborted attempt is
     * reported lost and its consumer is not called.
     */
    public final void runAdapter(AttemptRecord record, Map<String, Object> providerParams, Map<String, Object> fields) {
        if (record.aborted) {
            reportLossReason("provider_load_aborted", fields);
            return;
        }
        try {
            ProviderNoticeTrace.capture(
                () -> record.noticeConsumer.accept(providerParams),
                noticeParams -> reportWin(fields, noticeParams)
            );
            // Reached whenever the consumer returns normally, so adapter_returned is recorded even
            // when capture also reported a win.
            reportLossReason("adapter_returned", fields);
        } catch (Throwable ignored) {
            reportLossReason("adapter_exception", fields);
        }
    }

    /**
     * Does nothing for null params; otherwise it sends the fields with every notice_ key removed,
     * plus is_win and the provider params.
     */
    public final void reportWin(Map<String, Object> fields, String providerParams) {
        if (providerParams == null) {
            return;
        }
        LinkedHashMap<String, Object> winFields = new LinkedHashMap<>(fields);
        // Iterates over a copied key array, so removing entries does not disturb the loop over the
        // map.
        for (String key : winFields.keySet().toArray(new String[0])) {
            if (key.startsWith("notice_")) {
                winFields.remove(key);
            }
        }
        winFields.put("is_win", 0);
        winFields.put("provider_params", providerParams);
        try {
            noticeSink.report(24, winFields);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Works on a copy, so the caller's map is never changed. It adds the settlement phase, a false
     * win flag and the reason, then sends the result under code 80. Sink errors are swallowed.
     */
    public final void reportLossReason(String reason, Map<String, Object> fields) {
        Map<String, Object> lossFields = new LinkedHashMap<>(fields);
        lossFields.put("notice_phase", "settlement");
        lossFields.put("notice_win", Boolean.FALSE);
        lossFields.put("notice_reason", reason);
        try {
            noticeSink.report(80, lossFields);
        } catch (Throwable ignored) {
        }
    }

}
