package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import com.tapsdk.tapad.internal.platform.PlatformProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdentifierCollector {

    private IdentifierCollector() {
    }

    /** The device's identifiers that a load may send: its make, model and OS level. */
    public static JSONObject collect(PlatformProfile profile, Context appContext) throws JSONException {
        return new JSONObject()
                .put("manufacturer", profile.manufacturer)
                .put("model", profile.model)
                .put("sdk_int", profile.sdkInt)
                .put("package", appContext.getPackageName());
    }
}
