package com.lorradex.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorradex.app.AppContext;
import com.lorradex.model.PermissionRecord;

/**
 * What the library keeps about the app: whether it uses the mediation layer, and its answer to
 * the storage-permission request, stored across runs with a copy in memory.
 */
public final class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    private static final String KEY = "storage_permission_allowed";

    public volatile boolean useMediation;
    private volatile PermissionRecord cachedPermissionRecord;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public boolean isUseMediation() {
        return useMediation;
    }

    private static SharedPreferences preferences() {
        Context context = AppContext.getContext();
        return context == null ? null : context.getSharedPreferences("lorradex", Context.MODE_PRIVATE);
    }

    /** The stored record, read afresh; null when none is stored. */
    public PermissionRecord getPermissionRecord() {
        SharedPreferences preferences = preferences();
        if (preferences == null || !preferences.contains(KEY)) {
            return null;
        }
        return new PermissionRecord(preferences.getBoolean(KEY, true));
    }

    public PermissionRecord getCachedPermissionRecord() {
        if (cachedPermissionRecord == null) {
            cachedPermissionRecord = getPermissionRecord();
        }
        return cachedPermissionRecord;
    }

    public void savePermissionRecord(PermissionRecord record) {
        cachedPermissionRecord = record;
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putBoolean(KEY, record.isAllowed()).apply();
        }
    }
}
