/*
 * Holds one pooled ad under its numeric handle and track id, and renders them as JSON along with
 * the provider's current validity, which is checked when toJson runs rather than stored.
 */
package com.tapsdk.tapad.group;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One loaded ad in a pool, under its handle.
 */
final class PoolObject {

    final long id;
    final Object object;
    final String trackId;

    PoolObject(long id, Object object, String trackId) {
        this.id = id;
        this.object = object;
        this.trackId = trackId;
    }

    JSONObject toJson() {
        // The three puts are chained on one fresh object, so the result has either all three keys
        // or, below, none.
        try {
            return new JSONObject().put("handle", id).put("track_id", trackId)
                    .put("provider_valid", MediationAutoPoolShell.isAdValid(object));
        } catch (JSONException e) {
            // A JSONException is swallowed and an empty object returned, so callers always get a
            // JSONObject and never an exception.
            return new JSONObject();
        }
    }
}
