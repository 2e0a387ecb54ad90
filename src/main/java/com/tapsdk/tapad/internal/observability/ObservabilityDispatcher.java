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

/**
 * Static dispatcher. core, mediaId and enabled are published through volatile fields; no method
 * here assigns them.
 */
public abstract class ObservabilityDispatcher {
    public static final AtomicBoolean reported = new AtomicBoolean();
    public static final AtomicBoolean running = new AtomicBoolean();
    public static final AtomicBoolean started = new AtomicBoolean();
    public static volatile TelemetryCore core = null;
    public static volatile long mediaId = 0;
    public static volatile boolean enabled = false;

    // Route the runtime's telemetry hooks through this dispatcher.
    static {
        // Assigned during class initialization, so the first use of this class installs all three
        // hooks.
        RuntimeHooks.eventHook = ObservabilityDispatcher::reportEvent;
        RuntimeHooks.factHook = ObservabilityDispatcher::reportFact;
        RuntimeHooks.rawEventHook = ObservabilityDispatcher::dispatchEvent;
    }

    public static void reportFact(final int i, Map<String, Object> map) {
        final Map<String, Object> map2;
        if (i <= 0) {
            return;
        }
        // Copies the input so later caller changes are not seen. null becomes an immutable empty
        // map.
        if (map == null) {
            map2 = Collections.emptyMap();
        } else {
            map2 = new HashMap(map);
        }
        if (TelemetryCore.guard(() -> reportFact(i, map2))) {
            return;
        }
        dispatchFact(i, map2);
    }

    public static boolean dispatchFact(int i, Map<String, Object> map) {
        TelemetryCore telemetryCore = core;
        if (telemetryCore == null || !telemetryCore.available) {
            return false;
        }
        try {
            FactEvent factEventBuildFact = buildFact(i, map);
            if (factEventBuildFact == null) {
                return false;
            }
            // Events embedded by the runtime are dispatched before the fact itself is emitted.
            if (factEventBuildFact.events != null && factEventBuildFact.events.length() != 0) {
                for (int i2 = 0; i2 < factEventBuildFact.events.length(); i2++) {
                    dispatchEvent(factEventBuildFact.events.optJSONObject(i2));
                }
            }
            boolean zEmit = telemetryCore.emit(factEventBuildFact.hash, factEventBuildFact.fields, false);
            if (!zEmit) {
                // Only a false emit triggers recovery. An exception returns false without it.
                telemetryCore.recover(true, false);
            }
            return zEmit;
        } catch (Throwable unused) {
            return false;
        }
    }

    public static boolean dispatchEvent(JSONObject jSONObject) {
        if (jSONObject == null) {
            return false;
        }
        final JSONObject jSONObject2;
        try {
            // A deep copy through a JSON string round-trip gives the deferred call its own
            // snapshot.
            jSONObject2 = new JSONObject(jSONObject.toString());
        } catch (Throwable unused) {
            return false;
        }
        if (TelemetryCore.guardBoolean(() -> dispatchEvent(jSONObject2))) {
            return true;
        }
        // Events carrying this hash go out with no field resolver.
        return TelemetryCore.dispatch(core, jSONObject, "bff5f677".equals(jSONObject.optString("event_hash", "")) ? null : ObservabilityDispatcher::resolveFields, ProviderBridgeRuntime::send);
    }

    public static void reportEvent(String str, Map<String, Object> map) {
        final Map<String, Object> map2;
        if (map == null) {
            map2 = Collections.emptyMap();
        } else {
            map2 = new HashMap(map);
        }
        if (TelemetryCore.guard(() -> reportEvent(str, map2))) {
            return;
        }
        TelemetryCore telemetryCore = core;
        if (telemetryCore != null && telemetryCore.available) {
            Map<String, Object> mapResolveFields = resolveFields(map2);
            if (mapResolveFields != null) {
                telemetryCore.emit(str, mapResolveFields, false);
            }
        }
    }

    public static FactEvent buildFact(int i, Map<String, Object> map) {
        try {
            JSONObject jSONObjectPut = new JSONObject().put("fact_code", i).put("event_time_ms", System.currentTimeMillis()).put("os_type", "android").put("fields", new JSONObject(map));
            RuntimeResult runtimeResultInvoke = ProviderBridgeRuntime.invoke(ProviderBridgeRuntime.provider(), jSONObjectPut, 103);
            JSONObject jSONObjectOptJSONObject = runtimeResultInvoke.isSuccess() ? runtimeResultInvoke.body.optJSONObject("fields") : null;
            String strOptString = runtimeResultInvoke.isSuccess() ? runtimeResultInvoke.body.optString("event_hash", "") : "";
            // Both fields and a non-empty event_hash are required, otherwise there is no fact.
            if (jSONObjectOptJSONObject == null || strOptString.isEmpty()) {
                return null;
            }
            HashMap map2 = TelemetryCore.toMap(jSONObjectOptJSONObject);
            long j = mediaId;
            Object obj = map2.get("media_id");
            // media_id is filled only when it is missing or empty and mediaId > 0. For example,
            // with mediaId 42 and "", it becomes "42".
            if ((obj == null || String.valueOf(obj).isEmpty()) && j > 0) {
                map2.put("media_id", String.valueOf(j));
            }
            return new FactEvent(strOptString, map2, runtimeResultInvoke.body.optJSONArray("telemetry_events"));
        } catch (Throwable unused) {
            return null;
        }
    }

    public static void reportHeartbeat() {
        TelemetryCore telemetryCore = core;
        // Fact 60 is sent at most once successfully. running stops overlapping sends, and reported
        // is set only on success, so a failed attempt is retried on the next call.
        if (enabled && !reported.get()) {
            if (telemetryCore != null && telemetryCore.available && running.compareAndSet(false, true)) {
                try {
                    if (!reported.get() && dispatchFact(60, Collections.emptyMap())) {
                        reported.set(true);
                    }
                } finally {
                    running.set(false);
                }
            }
        }
    }

    public static Map<String, Object> resolveFields(Map<String, Object> map) {
        HashMap map2 = null;
        try {
            JSONObject jSONObject = new JSONObject(map == null ? Collections.emptyMap() : map);
            RuntimeResult runtimeResultInvoke;
            try {
                runtimeResultInvoke = ProviderBridgeRuntime.invoke(ProviderBridgeRuntime.provider(), new JSONObject().put("fields", jSONObject), 117);
            } catch (Throwable unused) {
                // An invocation failure becomes a non-success result, so it falls through to a
                // null return.
                runtimeResultInvoke = new RuntimeResult(-9617);
            }
            JSONObject jSONObjectOptJSONObject = runtimeResultInvoke.isSuccess() ? runtimeResultInvoke.body.optJSONObject("fields") : null;
            if (jSONObjectOptJSONObject != null) {
                map2 = TelemetryCore.toMap(jSONObjectOptJSONObject);
                long j = mediaId;
                Object obj = map2.get("media_id");
                if ((obj == null || String.valueOf(obj).isEmpty()) && j > 0) {
                    map2.put("media_id", String.valueOf(j));
                }
            }
        } catch (Throwable unused2) {
        }
        // null means no resolved fields, and callers then drop the event.
        return map2;
    }
}
