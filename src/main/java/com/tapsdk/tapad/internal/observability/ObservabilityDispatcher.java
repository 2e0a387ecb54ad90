/*
 * Receives event, fact and raw-event callbacks from the runtime and forwards them to a shared
 * TelemetryCore. Before anything is emitted, it asks a provider bridge to build or resolve the
 * fields. State is held in static fields: core must be set and available for anything to be
 * emitted, and mediaId fills a missing media_id in. reportHeartbeat sends fact 60 once, using the
 * reported and running flags.
 */
package com.tapsdk.tapad.internal.observability;

import com.tapsdk.tapad.internal.runtime.ProviderBridgeRuntime;
import com.tapsdk.tapad.internal.runtime.RuntimeHooks;
import com.tapsdk.tapad.internal.runtime.RuntimeResult;
import com.tapsdk.tapad.internal.telemetry.TelemetryCore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class ObservabilityDispatcher {
    /**
     * Becomes true only after a heartbeat fact has been dispatched successfully. Until then every
     * reportHeartbeat call may retry.
     */
    public static final AtomicBoolean reported = new AtomicBoolean();
    /**
     * Held during one heartbeat attempt so concurrent callers do not dispatch it twice.
     */
    public static final AtomicBoolean running = new AtomicBoolean();
    public static final AtomicBoolean started = new AtomicBoolean();
    public static volatile TelemetryCore core = null;
    public static volatile long mediaId = 0;
    public static volatile boolean enabled = false;

    // Route the runtime's telemetry hooks through this dispatcher.
    static {
        // These assignments run once, when the class is initialized, so the hooks stay unset until
        // something loads this class.
        RuntimeHooks.eventHook = ObservabilityDispatcher::reportEvent;
        RuntimeHooks.factHook = ObservabilityDispatcher::reportFact;
        RuntimeHooks.rawEventHook = ObservabilityDispatcher::dispatchEvent;
    }

    public static void reportFact(final int factCode, Map<String, Object> fields) {
        final Map<String, Object> snapshot;
        if (factCode <= 0) {
            return;
        }
        if (fields == null) {
            snapshot = Collections.emptyMap();
        } else {
            // Copied so that later changes by the caller do not affect a deferred re-run. A null
            // map becomes an immutable empty map.
            snapshot = new HashMap<>(fields);
        }
        if (TelemetryCore.guard(() -> reportFact(factCode, snapshot))) {
            return;
        }
        dispatchFact(factCode, snapshot);
    }

    public static boolean dispatchFact(int factCode, Map<String, Object> fields) {
        TelemetryCore telemetryCore = core;
        if (telemetryCore == null || !telemetryCore.available) {
            return false;
        }
        try {
            FactEvent fact = buildFact(factCode, fields);
            if (fact == null) {
                return false;
            }
            // Extra telemetry events returned with the fact are dispatched before the fact itself
            // is emitted.
            if (fact.events != null && fact.events.length() != 0) {
                for (int i = 0; i < fact.events.length(); i++) {
                    dispatchEvent(fact.events.optJSONObject(i));
                }
            }
            boolean emitted = telemetryCore.emit(fact.hash, fact.fields, false);
            if (!emitted) {
                // A failed emit asks the core to recover with (true, false), unlike the crash path
                // in Observability, which passes (true, true).
                telemetryCore.recover(true, false);
            }
            return emitted;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean dispatchEvent(JSONObject event) {
        if (event == null) {
            return false;
        }
        final JSONObject snapshot;
        try {
            // Round-tripping through a string gives a deep copy for the deferred re-run. If the
            // event cannot be serialized, it is dropped.
            snapshot = new JSONObject(event.toString());
        } catch (Throwable ignored) {
            return false;
        }
        if (TelemetryCore.guardBoolean(() -> dispatchEvent(snapshot))) {
            return true;
        }
        // For the one listed event hash, no field resolver is given. All other events have their
        // fields resolved through provider call 117, and they are sent through
        // ProviderBridgeRuntime.send.
        return TelemetryCore.dispatch(core, event, "bff5f677".equals(event.optString("event_hash", "")) ? null : ObservabilityDispatcher::resolveFields, ProviderBridgeRuntime::send);
    }

    public static void reportEvent(String eventName, Map<String, Object> fields) {
        final Map<String, Object> snapshot;
        if (fields == null) {
            snapshot = Collections.emptyMap();
        } else {
            snapshot = new HashMap<>(fields);
        }
        if (TelemetryCore.guard(() -> reportEvent(eventName, snapshot))) {
            return;
        }
        TelemetryCore telemetryCore = core;
        if (telemetryCore != null && telemetryCore.available) {
            // A null result, from a failed provider call or missing fields, means the event is
            // skipped; the emit result itself is ignored.
            Map<String, Object> resolved = resolveFields(snapshot);
            if (resolved != null) {
                telemetryCore.emit(eventName, resolved, false);
            }
        }
    }

    public static FactEvent buildFact(int factCode, Map<String, Object> fields) {
        try {
            JSONObject request = new JSONObject().put("fact_code", factCode).put("event_time_ms", System.currentTimeMillis()).put("os_type", "android").put("fields", new JSONObject(fields));
            RuntimeResult result = ProviderBridgeRuntime.invoke(ProviderBridgeRuntime.provider(), request, 103);
            JSONObject resultFields = result.isSuccess() ? result.body.optJSONObject("fields") : null;
            String eventHash = result.isSuccess() ? result.body.optString("event_hash", "") : "";
            // A fact is built only when the call succeeds, returns a fields object and returns a
            // non-empty event hash. Otherwise null tells dispatchFact to report failure.
            if (resultFields == null || eventHash.isEmpty()) {
                return null;
            }
            HashMap<String, Object> factFields = TelemetryCore.toMap(resultFields);
            long currentMediaId = mediaId;
            Object factMediaId = factFields.get("media_id");
            // A missing or empty media_id is filled from mediaId when that is positive; for
            // example, mediaId 42 gives "42". A value of 0 leaves the field absent.
            if ((factMediaId == null || String.valueOf(factMediaId).isEmpty()) && currentMediaId > 0) {
                factFields.put("media_id", String.valueOf(currentMediaId));
            }
            return new FactEvent(eventHash, factFields, result.body.optJSONArray("telemetry_events"));
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void reportHeartbeat() {
        TelemetryCore telemetryCore = core;
        if (enabled && !reported.get()) {
            if (telemetryCore != null && telemetryCore.available && running.compareAndSet(false, true)) {
                try {
                    // reported is rechecked after taking running, because another thread may have
                    // completed the heartbeat in between.
                    if (!reported.get() && dispatchFact(60, Collections.emptyMap())) {
                        reported.set(true);
                    }
                } finally {
                    running.set(false);
                }
            }
        }
    }

    public static Map<String, Object> resolveFields(Map<String, Object> fields) {
        HashMap<String, Object> resolved = null;
        try {
            JSONObject input = new JSONObject(fields == null ? Collections.emptyMap() : fields);
            RuntimeResult result;
            try {
                result = ProviderBridgeRuntime.invoke(ProviderBridgeRuntime.provider(), new JSONObject().put("fields", input), 117);
            } catch (Throwable ignored) {
                // A thrown provider call is replaced by a result built from a fixed code, so the
                // flow continues to the success check instead of leaving this block.
                result = new RuntimeResult(-9617);
            }
            JSONObject resultFields = result.isSuccess() ? result.body.optJSONObject("fields") : null;
            if (resultFields != null) {
                resolved = TelemetryCore.toMap(resultFields);
                long currentMediaId = mediaId;
                Object resolvedMediaId = resolved.get("media_id");
                if ((resolvedMediaId == null || String.valueOf(resolvedMediaId).isEmpty()) && currentMediaId > 0) {
                    resolved.put("media_id", String.valueOf(currentMediaId));
                }
            }
        } catch (Throwable ignored) {
        }
        // Returns null when the call did not succeed, returned no fields, or anything threw.
        return resolved;
    }
}
