package com.tapsdk.tapad.internal.runtime;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The telemetry runtime's ops, in plain Java where the product had a native core. Op 11 builds
 * the raw event of a named event (a fact builds none); op 8 rewrites fields, dropping empty ones.
 */
public final class RuntimeInvoker {

    private RuntimeInvoker() {
    }

    public static RuntimeResponse invoke(int op, JSONObject payload) {
        try {
            JSONObject fields = new JSONObject();
            JSONObject given = payload.optJSONObject("fields");
            for (Iterator<String> keys = given == null ? null : given.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                if (!given.isNull(key) && !"".equals(given.get(key))) {
                    fields.put(key, given.get(key));
                }
            }
            if (op == 8) {
                return new RuntimeResponse(1, new JSONObject().put("fields", fields));
            }
            if (op == 11) {
                String event = payload.optString("source_event", "");
                JSONObject body = new JSONObject();
                if (!event.isEmpty()) {
                    fields.put("media_id", payload.optString("media_id"));
                    body.put("event", new JSONObject()
                            .put("event_hash", String.format("%08x", ("adn_event_" + event).hashCode()))
                            .put("fields", fields));
                }
                return new RuntimeResponse(1, body);
            }
            return new RuntimeResponse(-1, null);
        } catch (JSONException e) {
            return new RuntimeResponse(-1, null);
        }
    }
}
