/*
 * Builds a JSON object from Build holding the device's manufacturer, model, OS release and SDK
 * level.
 */
package com.lorradex.snapshot;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceSnapshot {

    private DeviceSnapshot() {
    }

    /** The device's make, model and OS. */
    public static JSONObject capture() throws JSONException {
        // org.json leaves out a key whose value is null.
        return new JSONObject()
                .put("manufacturer", Build.MANUFACTURER)
                .put("model", Build.MODEL)
                .put("os_version", Build.VERSION.RELEASE)
                .put("sdk_int", Build.VERSION.SDK_INT);
    }
}
