/*
 * Supplies the device id by building a DeviceIdentifier from the held context on each call, so
 * every provider reads the same stored preference value.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;

public final class DeviceInfoProvider {

    private final Context context;

    private DeviceInfoProvider(Context context) {
        this.context = context;
    }

    public static DeviceInfoProvider from(Context context) {
        return new DeviceInfoProvider(context);
    }

    public String getDeviceId() {
        return DeviceIdentifier.from(context).getId();
    }
}
