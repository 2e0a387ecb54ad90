package com.tapsdk.tapad.internal.telemetry;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.tapsdk.tapad.internal.runtime.RuntimeResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The telemetry core, in plain Java where the product had a native one: events are built here
 * and written to the Android log on the telemetry thread.
 */
public final class TelemetryCore {

    public interface BooleanTask {
        boolean run();
    }

    /** Resolves an event's fields; null drops the event. */
    public interface Resolver {
        Map<String, Object> resolve(Map<String, Object> fields);
    }

    /** Sends an event the core cannot emit. */
    public interface Sender {
        RuntimeResponse send(int op, JSONObject payload);
    }

    private static final Handler THREAD = start();

    public volatile boolean available = true;
    public final String instanceId = UUID.randomUUID().toString();
    public final String product;
    public final String deviceId;
    public final JSONObject runtimeInfo;
    public final boolean debug;
    public final AtomicLong sent = new AtomicLong();

    public TelemetryCore(Context context, String product, String deviceId, JSONObject runtimeInfo, boolean debug) {
        this.product = product;
        this.deviceId = deviceId;
        this.runtimeInfo = runtimeInfo;
        this.debug = debug;
    }

    private static Handler start() {
        HandlerThread thread = new HandlerThread("dirichlet-telemetry");
        thread.start();
        return new Handler(thread.getLooper());
    }

    public boolean emit(String name, Map<String, Object> fields, boolean flush) {
        if (!available) {
            return false;
        }
        Log.i(RustTelemetryBridge.TAG, "event " + name + " " + toJson(fields, false));
        return true;
    }

    /** Makes the core available again after a failed emit or a crash. */
    public void recover(boolean reopen, boolean crashed) {
        if (reopen) {
            available = true;
        }
    }

    public void markSent() {
        sent.incrementAndGet();
    }

    /**
     * Off the telemetry thread, hands the call to it and returns true; on it, returns false so
     * the call runs, so a deferred call is never deferred again.
     */
    public static boolean guard(Runnable deferred) {
        if (Looper.myLooper() == THREAD.getLooper()) {
            return false;
        }
        THREAD.post(deferred);
        return true;
    }

    public static boolean guardBoolean(BooleanTask task) {
        return guard(task::run);
    }

    /**
     * Emits a raw event under its event_hash, its fields resolved first; false when there is no
     * core to emit with or the resolver drops it.
     */
    public static boolean dispatch(TelemetryCore core, JSONObject event, Resolver resolver, Sender sender) {
        String hash = event.optString("event_hash", "");
        Map<String, Object> fields = toMap(event.optJSONObject("fields"));
        if (resolver != null) {
            fields = resolver.resolve(fields);
        }
        if (fields == null || hash.isEmpty() || core == null || !core.available) {
            return false;
        }
        return core.emit(hash, fields, false);
    }

    public static HashMap<String, Object> toMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object == null ? null : object.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(object.opt(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** The map as JSON, without null values unless keepNulls. */
    public static JSONObject toJson(Map<String, Object> map, boolean keepNulls) {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                if (entry.getValue() != null || keepNulls) {
                    object.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            } catch (JSONException ignored) {
            }
        }
        return object;
    }
}
