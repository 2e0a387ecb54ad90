/*
 * Reads a random UUID from private preferences, creating and storing one on the first read. Later
 * reads then return the stored id.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This install's device id: made once and kept in the app's preferences.
 */
public final class DeviceIdentifier {

    private final SharedPreferences preferences;

    private DeviceIdentifier(Context context) {
        this.preferences = context.getSharedPreferences("dirichlet_device", Context.MODE_PRIVATE);
    }

    public static DeviceIdentifier from(Context context) {
        return new DeviceIdentifier(context);
    }

    public synchronized String getId() {
        String id = preferences.getString("device_id", null);
        // On the first read a UUID is generated and stored; apply writes to disk in the
        // background, but the preferences object returns the new value at once.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
