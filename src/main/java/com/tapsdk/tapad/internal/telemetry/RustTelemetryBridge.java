package com.tapsdk.tapad.internal.telemetry;

import android.util.Log;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The telemetry core's entry points, in plain Java where the product had a native core: payloads
 * are merged here and facts are written to the Android log, as the upload server is not rebuilt.
 */
public final class RustTelemetryBridge {

    public static final String TAG = "DirichletTelemetry";

    private RustTelemetryBridge() {
    }

    /**
     * Merges a payload's context, origin and event fields, later ones winning, into one JSON
     * object; "" on failure.
     */
    public static String process(String requestJson) {
        try {
            JSONObject request = new JSONObject(requestJson);
            JSONObject merged = new JSONObject();
            for (String part : new String[] {"context", "origin", "event"}) {
                JSONObject fields = request.optJSONObject(part);
                for (Iterator<String> keys = fields == null ? null : fields.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, fields.get(key));
                }
            }
            return merged.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean emitFact(int factCode, int count, String instanceId, String fieldsJson) {
        Log.i(TAG, "fact " + factCode + " " + fieldsJson);
        return true;
    }
}
