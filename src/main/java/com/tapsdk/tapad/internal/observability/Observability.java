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

/**
 * Static entry point for SDK telemetry. Each call reads the volatile current once into a local, so
 * a single call never sees two different states.
 */
public abstract class Observability {
    public static final AtomicBoolean initializing = new AtomicBoolean();
    public static volatile ObservabilityState current;

    public static void init(Context context, TapAdConfig tapAdConfig) {
        TelemetryCore telemetryCore;
        // Concurrent callers return at once and do not wait. If init fails, current stays null and
        // a later call can retry.
        if (current != null || context == null || !initializing.compareAndSet(false, true)) {
            return;
        }
        try {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                // Returning from inside try still runs finally, so initializing is always cleared.
                return;
            }
            boolean z = tapAdConfig != null && tapAdConfig.mIsDebug;
            Context applicationContext2 = applicationContext.getApplicationContext();
            if (applicationContext2 != null) {
                NetworkStateMonitor.INSTANCE.init(applicationContext2);
                String deviceId = DeviceInfoProvider.from(applicationContext2).getDeviceId();
                TelemetryCore telemetryCore2 = new TelemetryCore(applicationContext2, "tap_adn", deviceId, RuntimeInfo.collect(applicationContext2), z);
                // A core that reports itself unavailable is dropped, and the exception below sends
                // control to the catch.
                telemetryCore = telemetryCore2.available ? telemetryCore2 : null;
            } else {
                telemetryCore = null;
            }
            if (telemetryCore == null) {
                throw new IllegalStateException("Rust telemetry core is unavailable");
            }
            // A null config gives mediaId 0.
            current = new ObservabilityState(applicationContext, telemetryCore, tapAdConfig == null ? 0L : tapAdConfig.mMediaId);
            CrashListener crashListener = Observability::trackException;
            // Chain the crash listener in front of the existing default handler, once per process.
            synchronized (CrashHandlerInstaller.LOCK) {
                // installed is read and written only under LOCK, so a retried init never wraps the
                // handler twice.
                if (!CrashHandlerInstaller.installed) {
                    Thread.setDefaultUncaughtExceptionHandler(CrashHandlerInstaller.wrap(Thread.getDefaultUncaughtExceptionHandler(), crashListener));
                    CrashHandlerInstaller.installed = true;
                }
            }
        } catch (Throwable unused) {
            // Any failure, including a missing core, leaves current null rather than half set.
            current = null;
        } finally {
            initializing.set(false);
        }
    }

    public static void trackEvent(String str, Map<String, Object> map) {
        trackEvent(str, map, new Object[0]);
    }

    public static void trackEvent(String str, Map<String, Object> map, Object... objArr) {
        if (str == null || str.isEmpty()) {
            return;
        }
        HashMap hashMap = map == null ? new HashMap() : new HashMap(map);
        // Varargs are read as key/value pairs that override map entries. Keys that are not
        // Strings, null values and an odd trailing element are skipped. For example, ("a", 1, "b")
        // adds only a=1.
        for (int i = 0; i + 1 < objArr.length; i += 2) {
            Object obj = objArr[i];
            Object obj2 = objArr[i + 1];
            if ((obj instanceof String) && obj2 != null) {
                hashMap.put((String) obj, obj2);
            }
        }
        final Map<String, Object> finalHashMap = hashMap;
        // The deferred call passes the already merged map with no varargs, so pairs are not
        // applied twice. When guard returns true, this call ends here.
        if (TelemetryCore.guard(() -> trackEvent(str, finalHashMap))) {
            return;
        }
        ObservabilityState observabilityState = current;
        if (observabilityState != null) {
            // Runtime failures are swallowed so that the telemetry emit below still runs.
            try {
                RuntimeResponse invoke = RuntimeInvoker.invoke(11, new JSONObject().put("product", "adn").put("source_event", str).put("event_time_ms", System.currentTimeMillis()).put("os_type", "android").put("media_id", String.valueOf(observabilityState.mediaId)).put("adn_did", getAdnDid(observabilityState)).put("fields", new JSONObject(hashMap)));
                if (invoke.code > 0 && invoke.body != null) {
                    sendRawEvent(invoke.body.optJSONObject("event"));
                }
            } catch (Throwable unused) {
            }
        }
        // current is read again, so this step uses whatever state is published at this point.
        ObservabilityState observabilityState2 = current;
        if (observabilityState2 == null || !observabilityState2.telemetry.available) {
            return;
        }
        HashMap buildContext = buildContext(observabilityState2, hashMap, false);
        // A null context means payload processing failed, and the event is dropped.
        if (buildContext == null) {
            return;
        }
        observabilityState2.telemetry.emit(str, buildContext, false);
    }

    public static void trackFact(int i, Map<String, Object> map) {
        trackFact(i, map, new Object[0]);
    }

    public static void trackFact(int i, Map<String, Object> map, Object... objArr) {
        HashMap hashMap;
        // Fact codes of zero or less are ignored.
        if (i <= 0) {
            return;
        }
        if (map == null) {
            hashMap = new HashMap();
        } else {
            hashMap = new HashMap(map);
        }
        for (int i2 = 0; i2 + 1 < objArr.length; i2 += 2) {
            Object obj = objArr[i2];
            Object obj2 = objArr[i2 + 1];
            if ((obj instanceof String) && obj2 != null) {
                hashMap.put((String) obj, obj2);
            }
        }
        final int i3 = i;
        final Map<String, Object> hashMap2 = hashMap;
        if (TelemetryCore.guard(() -> trackFact(i3, hashMap2))) {
            return;
        }
        ObservabilityState observabilityState = current;
        if (observabilityState != null) {
            try {
                RuntimeResponse invoke = RuntimeInvoker.invoke(11, new JSONObject().put("product", "adn").put("source_fact", i).put("event_time_ms", System.currentTimeMillis()).put("os_type", "android").put("media_id", String.valueOf(observabilityState.mediaId)).put("adn_did", getAdnDid(observabilityState)).put("fields", new JSONObject(hashMap)));
                if (invoke.code > 0 && invoke.body != null) {
                    sendRawEvent(invoke.body.optJSONObject("event"));
                }
            } catch (Throwable unused) {
            }
        }
        // This runs even when the runtime call above failed or produced no event.
        sendFact(i, hashMap);
    }

    public static void trackError(String str, Throwable th, HashMap<String, Object> hashMap) {
        // hashMap must be non-null, because the copy constructor throws on null. With a null th,
        // only the supplied fields go out as fact 6.
        HashMap hashMap2 = new HashMap(hashMap);
        if (th != null) {
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            hashMap2.put("internal_error_name", str);
            hashMap2.put("internal_error_message", String.valueOf(th.getMessage()));
            hashMap2.put("error_type", th.getClass().getName());
            hashMap2.put("error_message", String.valueOf(th.getMessage()));
            hashMap2.put("error_stack", stringWriter.toString());
        }
        trackFact(6, hashMap2, new Object[0]);
    }

    public static boolean sendRawEvent(final JSONObject jSONObject) {
        if (jSONObject == null) {
            return false;
        }
        final ObservabilityState observabilityState = current;
        // true puts the JSON fields in the origin slot and skips the runtime rewrite in
        // buildContext.
        return TelemetryCore.dispatch(observabilityState == null ? null : observabilityState.telemetry, jSONObject, map -> buildContext(observabilityState, map, true), RuntimeInvoker::invoke);
    }

    public static boolean sendFact(int i, HashMap<String, Object> hashMap) {
        ObservabilityState observabilityState = current;
        if (observabilityState == null || !observabilityState.telemetry.available) {
            return false;
        }
        HashMap<String, Object> hashMapBuildContext = buildContext(observabilityState, hashMap, false);
        if (hashMapBuildContext == null) {
            return false;
        }
        TelemetryCore telemetryCore = observabilityState.telemetry;
        if (!telemetryCore.available || i <= 0) {
            return false;
        }
        try {
            int i2 = NetworkStateMonitor.INSTANCE.networkType;
            HashMap map = new HashMap(hashMapBuildContext);
            // The oaid keys are stripped from facts only. network_type is the monitor's value at
            // send time.
            map.remove("oaid");
            map.remove("oaid_manufacturer");
            map.put("network_type", Integer.valueOf(i2));
            JSONObject json = TelemetryCore.toJson(map, false);
            String str = telemetryCore.instanceId;
            String string = json.toString();
            boolean emitFact = RustTelemetryBridge.emitFact(i, Math.max(1, 1), str, string);
            if (emitFact) {
                // Only a confirmed send is recorded.
                telemetryCore.markSent();
            }
            return emitFact;
        } catch (Throwable unused) {
            // Any exception switches the shared core off, and every later send returns false while
            // it stays unavailable.
            telemetryCore.available = false;
            return false;
        }
    }

    public static void trackException(Throwable th) {
        // Used as the process crash listener. A null throwable still sends fact 17 with an empty
        // error string.
        HashMap hashMap = new HashMap();
        StringWriter stringWriter = new StringWriter();
        if (th != null) {
            th.printStackTrace(new PrintWriter(stringWriter));
        }
        hashMap.put("error", stringWriter.toString());
        if (sendFact(17, hashMap)) {
            ObservabilityState observabilityState = current;
            if (observabilityState != null) {
                // Recovery runs only after the crash fact was sent.
                observabilityState.telemetry.recover(true, true);
            }
        }
    }

    /**
     * z selects where map goes: the origin slot when true, the event slot when false. Only the
     * z=false path is rewritten by runtime op 8. If that op fails, the processed payload is kept.
     * A null state adds no media_id or adn_did.
     */
    public static HashMap<String, Object> buildContext(ObservabilityState observabilityState, Map<String, Object> map, boolean z) {
        HashMap<String, Object> map2 = new HashMap<>();
        if (observabilityState != null) {
            map2.put("media_id", Long.valueOf(observabilityState.mediaId));
            map2.put("adn_did", getAdnDid(observabilityState));
        }
        HashMap<String, Object> mapBuildPayload = z ? buildPayload(map2, map, null) : buildPayload(map2, null, map);
        if (mapBuildPayload != null && !z) {
            try {
                RuntimeResponse invoke = RuntimeInvoker.invoke(8, new JSONObject().put("product", "adn").put("event_time_ms", System.currentTimeMillis()).put("fields", new JSONObject(mapBuildPayload)));
                JSONObject jSONObjectOptJSONObject = (invoke.code > 0 && invoke.body != null) ? invoke.body.optJSONObject("fields") : null;
                if (jSONObjectOptJSONObject != null) {
                    // Clearing first drops any key the runtime left out of its result.
                    mapBuildPayload.clear();
                    mapBuildPayload.putAll(TelemetryCore.toMap(jSONObjectOptJSONObject));
                }
            } catch (Throwable unused) {
            }
        }
        return mapBuildPayload;
    }

    /**
     * Returns null on an empty result or any exception. Callers treat null as "drop the event".
     */
    public static HashMap<String, Object> buildPayload(HashMap<String, Object> map, Map<String, Object> map2, Map<String, Object> map3) {
        try {
            JSONObject jSONObjectPut = new JSONObject().put("profile", "android").put("context", new JSONObject(map)).put("origin", new JSONObject(map2 == null ? new HashMap() : map2)).put("event", new JSONObject(map3 == null ? new HashMap() : map3));
            String strProcess = RustTelemetryBridge.process(jSONObjectPut.toString());
            if (!strProcess.isEmpty()) {
                return TelemetryCore.toMap(new JSONObject(strProcess));
            }
            return null;
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Never returns null: failures and a null id both give "".
     */
    public static String getAdnDid(ObservabilityState observabilityState) {
        String id;
        try {
            id = DeviceIdentifier.from(observabilityState.context).getId();
        } catch (Throwable unused) {
            return "";
        }
        if (id == null) {
            return "";
        }
        return id;
    }
}
