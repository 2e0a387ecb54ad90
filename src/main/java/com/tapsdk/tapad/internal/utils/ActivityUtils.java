/*
 * Thin wrapper over Activity.isDestroyed, used for activity lifetime checks.
 */
package com.tapsdk.tapad.internal.utils;

import android.app.Activity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static boolean isDestroyed(Activity activity) {
        return activity.isDestroyed();
    }
}
