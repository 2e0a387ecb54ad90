/*
 * Keeps a process-wide copy of the device's data network type, which is read once from
 * TelephonyManager when init runs.
 */
package com.tapsdk.tapad.internal.telemetry;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tapsdk.tapad.internal.telephony.TelephonyHelper;

/**
 * The device's data network type, sent with every fact.
 */
public final class NetworkStateMonitor {

    public static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();

    /**
     * The value stays NETWORK_TYPE_UNKNOWN until init runs; volatile makes the value init writes
     * visible to other threads.
     */
    public volatile int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

    public void init(Context context) {
        // The helper is given a callback that logs a warning under the tag DirichletTelemetry.
        networkType = TelephonyHelper.getDataNetworkTypeSafe(context,
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
                error -> Log.w("DirichletTelemetry", "network type unavailable", error));
    }
}
