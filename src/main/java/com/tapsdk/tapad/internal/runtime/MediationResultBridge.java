package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.LoadFailureReporter;
import com.tapsdk.tapad.group.SchedulerCallback;
import com.tapsdk.tapad.group.adapter.AdapterConsumer;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Matches mediation results to the loads waiting for them, by request sequence number.
 */
public final class MediationResultBridge {

    public static final AtomicInteger SEQUENCE = new AtomicInteger(1);
    private static final Map<Integer, LoadFailureReporter> PENDING = new ConcurrentHashMap<>();

    /** A failed result fails its load; a good one starts its sources. */
    public static final AdapterConsumer<JSONObject> RESULT_HANDLER = result -> {
        LoadFailureReporter reporter = PENDING.remove(result.optInt("request_seq"));
        if (reporter == null) {
            return;
        }
        if (result.has("error_code")) {
            reporter.report(result.optInt("error_code"), result.optString("error_reason"), null);
        } else {
            SchedulerCallback.begin(reporter.loadContext, result);
        }
    };

    private MediationResultBridge() {
    }

    /**
     * Waits for the result of this sequence number; a number already waiting is refused, and
     * the refusal is reported.
     */
    public static boolean register(int requestSeq, int kind, LoadFailureReporter reporter) {
        if (PENDING.putIfAbsent(requestSeq, reporter) != null) {
            reporter.report(-9663, "duplicate_request", null);
            return false;
        }
        return true;
    }
}
