/*
 * Tells whether an activity can no longer host UI work.
 */
package com.tapsdk.tapad.internal.utils;

import android.app.Activity;

public final class ActivityStateUtils {

    private ActivityStateUtils() {
    }

    /** Finishing or destroyed. */
    public static boolean isUnavailable(Activity activity) {
        // Finishing is checked first; the activity must be non-null.
        return activity.isFinishing() || ActivityUtils.isDestroyed(activity);
    }
}
