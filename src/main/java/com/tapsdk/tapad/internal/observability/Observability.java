/*
 * Sets up a process-wide telemetry state and reports named events, numbered facts, errors and
 * uncaught crashes through it. init builds the state and stores it in current; it also installs
 * the crash hook. Each track method merges caller fields with optional key/value pairs, which
 * gives the runtime a chance to derive an extra event. The track methods then emit through the
 * shared TelemetryCore. Fields are turned into a context by native processing in buildPayload and,
 * for the event slot, rewritten by a runtime call. Until init succeeds, current is null and most
 * sends do nothing or return false.
 */
package com.tapsdk.tapad.internal.observability;

import android.content.Context;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.internal.runtime.RuntimeInfo;
import com.tapsdk.tapad.internal.runtime.RuntimeInvoker;
import com.tapsdk.tapad.internal.runtime.RuntimeResponse;
import com.tapsdk.tapad.internal.telemetry.NetworkStateMonitor;
import com.tapsdk.tapad.internal.telemetry.RustTelemetryBridge;
import com.tapsdk.tapad.internal.telemetry.TelemetryCore;
import com.tapsdk.tapad.internal.utils.DeviceIdentifier;
import com.tapsdk.tapad.internal.utils.DeviceInfoProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class Observability {
    /**
     * Set only while an init call is running, so two concurrent init calls cannot both build a
     * state; the finally block clears it on every exit path.
     */
    public static final AtomicBoolean initializing = new AtomicBoolean();
    /**
     * Published only after a telemetry core reports itself available, and reset to null if any
     * later step of init throws, so a failed init can be retried.
     */
    public static volatile ObservabilityState current;

    public static void init(Context context, TapAdConfig tapAdConfig) {
        TelemetryCore telemetryCore;
        // Returns without doing anything when a state already exists, when there is no context, or
        // when another thread holds the initializing flag.
        if (current != null || context == null || !initializing.compareAndSet(false, true)) {
            return;
        }
        try {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                return;
            }
            boolean debug = tapAdConfig != null && tapAdConfig.mIsDebug;
            Context telemetryContext = applicationContext.getApplicationContext();
            if (telemetryContext != null) {
                NetworkStateMonitor.INSTANCE.init(telemetryContext);
                String deviceId = DeviceInfoProvider.from(telemetryContext).getDeviceId();
                // mIsDebug is passed through as the core's debug flag, and a core whose available
                // flag is false is treated as absent.
                TelemetryCore createdCore = new TelemetryCore(telemetryContext, "tap_adn", deviceId, RuntimeInfo.collect(telemetryContext), debug);
                telemetryCore = createdCore.available ? createdCore : null;
            } else {
                telemetryCore = null;
            }
            if (telemetryCore == null) {
                throw new IllegalStateException("Rust telemetry core is unavailable");
            }
            // A null config yields media id 0, which buildFact and resolveFields elsewhere treat
            // as "no media id to fill in".
            current = new ObservabilityState(applicationContext, telemetryCore, tapAdConfig == null ? 0L : tapAdConfig.mMediaId);
            CrashListener crashListener = Observability::trackException;
            // Chain the crash listener in front of the existing default handler, once per process.
            synchronized (CrashHandlerInstaller.LOCK) {
                if (!CrashHandlerInstaller.installed) {
                    Thread.setDefaultUncaughtExceptionHandler(CrashHandlerInstaller.wrap(Thread.getDefaultUncaughtExceptionHandler(), crashListener));
                    CrashHandlerInstaller.installed = true;
                }
            }
        } catch (Throwable ignored) {
            // Any failure, including one raised after current was set, leaves the state null.
            current = null;
        } finally {
            initializing.set(false);
        }
    }

    public static void trackEvent(String eventName, Map<String, Object> fields) {
        trackEvent(eventName, fields, new Object[0]);
    }

    public static void trackEvent(String eventName, Map<String, Object> fields, Object... pairs) {
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        HashMap<String, Object> merged = fields == null ? new HashMap<>() : new HashMap<>(fields);
        // Pairs are read two at a time and a trailing odd key is dropped. For example, ("a", 1,
        // "b") adds only a=1. Non-String keys and null values are skipped, and a pair overrides a
        // field with the same key.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object key = pairs[i];
            Object value = pairs[i + 1];
            if ((key instanceof String) && value != null) {
                merged.put((String) key, value);
            }
        }
        // The re-entry lambda calls the two-argument overload with the already merged map, so a
        // deferred run does not need the pairs again.
        if (TelemetryCore.guard(() -> trackEvent(eventName, merged))) {
            return;
        }
        ObservabilityState state = current;
        if (state != null) {
            try {
                // The media id is sent as a string here, while buildContext puts the raw long. Any
                // failure in this runtime call is swallowed and does not stop the normal emit
                // below.
                RuntimeResponse response = RuntimeInvoker.invoke(11, new JSONObject().put("product", "adn").put("source_event", eventName).put("event_time_ms", System.currentTimeMillis()).put("os_type", "android").put("media_id", String.valueOf(state.mediaId)).put("adn_did", getAdnDid(state)).put("fields", new JSONObject(merged)));
                if (response.code > 0 && response.body != null) {
                    sendRawEvent(response.body.optJSONObject("event"));
                }
            } catch (Throwable ignored) {
            }
        }
        // current is read again because it may have changed during the runtime call above.
        ObservabilityState latest = current;
        if (latest == null || !latest.telemetry.available) {
            return;
        }
        HashMap<String, Object> context = buildContext(latest, merged, false);
        if (context == null) {
            return;
        }
        latest.telemetry.emit(eventName, context, false);
    }

    public static void trackFact(int factCode, Map<String, Object> fields) {
        trackFact(factCode, fields, new Object[0]);
    }

    public static void trackFact(int factCode, Map<String, Object> fields, Object... pairs) {
        HashMap<String, Object> merged;
        if (factCode <= 0) {
            return;
        }
        if (fields == null) {
            merged = new HashMap<>();
        } else {
            merged = new HashMap<>(fields);
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object key = pairs[i];
            Object value = pairs[i + 1];
            if ((key instanceof String) && value != null) {
                merged.put((String) key, value);
            }
        }
        if (TelemetryCore.guard(() -> trackFact(factCode, merged))) {
            return;
        }
        ObservabilityState state = current;
        if (state != null) {
            try {
                RuntimeResponse response = RuntimeInvoker.invoke(11, new JSONObject().put("product", "adn").put("source_fact", factCode).put("event_time_ms", System.currentTimeMillis()).put("os_type", "android").put("media_id", String.valueOf(state.mediaId)).put("adn_did", getAdnDid(state)).put("fields", new JSONObject(merged)));
                if (response.code > 0 && response.body != null) {
                    sendRawEvent(response.body.optJSONObject("event"));
                }
            } catch (Throwable ignored) {
            }
        }
        // The fact goes out through sendFact even when the runtime call above produced and sent an
        // event.
        sendFact(factCode, merged);
    }

    public static void trackError(String errorName, Throwable error, HashMap<String, Object> fields) {
        // fields must be non-null, because the copy constructor throws on null. With a null error,
        // only the supplied fields go out as fact 6.
        HashMap<String, Object> report = new HashMap<>(fields);
        if (error != null) {
            StringWriter stringWriter = new StringWriter();
            error.printStackTrace(new PrintWriter(stringWriter));
            // The error name is only recorded when there is a throwable. A null message becomes
            // the string "null" in both message keys.
            report.put("internal_error_name", errorName);
            report.put("internal_error_message", String.valueOf(error.getMessage()));
            report.put("error_type", error.getClass().getName());
            report.put("error_message", String.valueOf(error.getMessage()));
            report.put("error_stack", stringWriter.toString());
        }
        trackFact(6, report);
    }

    public static boolean sendRawEvent(final JSONObject event) {
        if (event == null) {
            return false;
        }
        final ObservabilityState state = current;
        // The state is captured once, so the context builder and the core come from the same
        // snapshot. The fields are placed in the origin slot, which skips the runtime rewrite.
        return TelemetryCore.dispatch(state == null ? null : state.telemetry, event, fields -> buildContext(state, fields, true), RuntimeInvoker::invoke);
    }

    public static boolean sendFact(int factCode, HashMap<String, Object> fields) {
        ObservabilityState state = current;
        if (state == null || !state.telemetry.available) {
            return false;
        }
        HashMap<String, Object> context = buildContext(state, fields, false);
        if (context == null) {
            return false;
        }
        TelemetryCore telemetryCore = state.telemetry;
        // available is checked again because it is a mutable flag and buildContext runs native and
        // runtime calls in between. Here a factCode that is zero or below is rejected only after
        // the context was built.
        if (!telemetryCore.available || factCode <= 0) {
            return false;
        }
        try {
            int networkType = NetworkStateMonitor.INSTANCE.networkType;
            HashMap<String, Object> fact = new HashMap<>(context);
            // The OAID keys are stripped from the copy sent as a fact, while the network type is
            // added from the monitor's current value.
            fact.remove("oaid");
            fact.remove("oaid_manufacturer");
            fact.put("network_type", networkType);
            JSONObject json = TelemetryCore.toJson(fact, false);
            boolean sent = RustTelemetryBridge.emitFact(factCode, 1, telemetryCore.instanceId, json.toString());
            if (sent) {
                // The core is marked sent only when the bridge reports that the fact was accepted.
                telemetryCore.markSent();
            }
            return sent;
        } catch (Throwable ignored) {
            // Any exception here disables the core, so later sendFact and trackEvent calls return
            // early until something sets available again.
            telemetryCore.available = false;
            return false;
        }
    }

    /**
     * Registered as the crash listener in init. A null throwable is still reported, with an empty
     * "error" string.
     */
    public static void trackException(Throwable throwable) {
        HashMap<String, Object> fields = new HashMap<>();
        StringWriter stringWriter = new StringWriter();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(stringWriter));
        }
        fields.put("error", stringWriter.toString());
        if (sendFact(17, fields)) {
            ObservabilityState state = current;
            if (state != null) {
                // Recovery is requested only after the crash fact was actually sent.
                state.telemetry.recover(true, true);
            }
        }
    }

    /**
     * asOrigin selects where fields go: the origin slot when true, the event slot when false. Only
     * the event-slot path is rewritten by runtime op 8. If that op fails, the processed payload is
     * kept. A null state adds no media_id or adn_did.
     */
    public static HashMap<String, Object> buildContext(ObservabilityState state, Map<String, Object> fields, boolean asOrigin) {
        HashMap<String, Object> context = new HashMap<>();
        if (state != null) {
            // media_id is stored as the raw long here.
            context.put("media_id", state.mediaId);
            context.put("adn_did", getAdnDid(state));
        }
        HashMap<String, Object> payload = asOrigin ? buildPayload(context, fields, null) : buildPayload(context, null, fields);
        if (payload != null && !asOrigin) {
            try {
                RuntimeResponse response = RuntimeInvoker.invoke(8, new JSONObject().put("product", "adn").put("event_time_ms", System.currentTimeMillis()).put("fields", new JSONObject(payload)));
                JSONObject rewritten = (response.code > 0 && response.body != null) ? response.body.optJSONObject("fields") : null;
                if (rewritten != null) {
                    // The runtime's fields replace the whole payload, not just the keys that were
                    // returned.
                    payload.clear();
                    payload.putAll(TelemetryCore.toMap(rewritten));
                }
            } catch (Throwable ignored) {
            }
        }
        return payload;
    }

    public static HashMap<String, Object> buildPayload(HashMap<String, Object> context, Map<String, Object> origin, Map<String, Object> event) {
        try {
            // A null origin or event map becomes an empty JSON object, so the request always
            // carries all four keys.
            JSONObject request = new JSONObject().put("profile", "android").put("context", new JSONObject(context)).put("origin", new JSONObject(origin == null ? new HashMap<>() : origin)).put("event", new JSONObject(event == null ? new HashMap<>() : event));
            String processed = RustTelemetryBridge.process(request.toString());
            // An empty processing result, like any exception while parsing it, yields null.
            // Callers treat null as "do not send".
            if (!processed.isEmpty()) {
                return TelemetryCore.toMap(new JSONObject(processed));
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Never returns null: a lookup failure or a missing id both give an empty string.
     */
    public static String getAdnDid(ObservabilityState observabilityState) {
        String id;
        try {
            id = DeviceIdentifier.from(observabilityState.context).getId();
        } catch (Throwable ignored) {
            return "";
        }
        if (id == null) {
            return "";
        }
        return id;
    }
}
