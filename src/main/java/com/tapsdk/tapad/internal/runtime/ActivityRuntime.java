/*
 * Builds a small JSON snapshot of an Activity: its class name and whether it is finishing or
 * destroyed.
 */
package com.tapsdk.tapad.internal.runtime;

import android.app.Activity;

import org.json.JSONObject;

public final class ActivityRuntime {

    private ActivityRuntime() {
    }

    /** The Activity's name and state; null for a null Activity. */
    public static JSONObject describe(Activity activity, boolean withIntent) {
        if (activity == null) {
            return null;
        }
        try {
            return new JSONObject()
                    .put("name", activity.getClass().getName())
                    .put("finishing", activity.isFinishing())
                    .put("destroyed", activity.isDestroyed());
        } catch (Exception e) {
            // A put failure yields null, the same answer as for a null Activity.
            return null;
        }
    }
}
