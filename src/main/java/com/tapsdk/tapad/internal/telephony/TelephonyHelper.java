/*
 * Reads the device's data network type only when the app holds some form of phone-state access,
 * and returns NETWORK_TYPE_UNKNOWN otherwise. getDataNetworkTypeSafe asks hasReadPhoneStateAccess
 * first. That check tries the permissions from broadest to newest and finally falls back to
 * carrier privileges.
 */
package com.tapsdk.tapad.internal.telephony;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

public abstract class TelephonyHelper {

    @SuppressLint({"MissingPermission"})
    public static int getDataNetworkTypeSafe(Context context, TelephonyManager telephonyManager, TelephonyErrorListener eventListener) {
        // Without access the platform call is skipped entirely, so callers get
        // NETWORK_TYPE_UNKNOWN and the listener is not called.
        if (hasReadPhoneStateAccess(context, telephonyManager)) {
            try {
                return telephonyManager.getDataNetworkType();
            } catch (Exception ex) {
                // A listener that throws is swallowed, so reporting the error can never replace
                // the UNKNOWN fallback below.
                try {
                    if (eventListener != null) {
                        eventListener.onError(ex);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    public static boolean hasReadPhoneStateAccess(Context context, TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return false;
        }
        int permissionGranted = context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid());
        if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
            // Each newer permission counts only on the API level that defines it. Example: on API
            // 30 without READ_PHONE_STATE, both version checks send control straight to the
            // carrier-privilege check.
            if (Build.VERSION.SDK_INT < 33 || context.checkPermission(Manifest.permission.READ_BASIC_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT < 31 || context.checkPermission(Manifest.permission.READ_PRECISE_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    // No phone-state permission granted: fall back to carrier privileges
                    try {
                        return telephonyManager.hasCarrierPrivileges();
                    } catch (SecurityException e) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
