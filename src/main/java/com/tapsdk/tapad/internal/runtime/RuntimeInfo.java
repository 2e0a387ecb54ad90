/*
 * Builds a small JSON object naming the host app's package, the Android release and the API level.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

public final class RuntimeInfo {

    private RuntimeInfo() {
    }

    /** The app and OS the runtime runs in. */
    public static JSONObject collect(Context context) {
        JSONObject info = new JSONObject();
        // Any exception is swallowed and the object is returned with whatever keys were already
        // added, so a null context yields an empty object.
        try {
            info.put("package", context.getPackageName())
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("sdk_int", Build.VERSION.SDK_INT);
        } catch (Exception ignored) {
        }
        return info;
    }
}
