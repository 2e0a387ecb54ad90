/*
 * Collects the OS type, release, SDK level and current wall-clock time into a JSON object for a
 * load request.
 */
package com.tapsdk.tapad.internal.runtime;

import android.os.Build;

import org.json.JSONObject;

public final class PlatformFacts {

    private PlatformFacts() {
    }

    /** The platform facts a load sends with its request. */
    public static JSONObject create() {
        JSONObject facts = new JSONObject();
        try {
            facts.put("os_type", "android")
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("sdk_int", Build.VERSION.SDK_INT)
                    .put("event_time_ms", System.currentTimeMillis());
        } catch (Exception ignored) {
        }
        // If a put throws, the fields added before it are still returned.
        return facts;
    }
}
