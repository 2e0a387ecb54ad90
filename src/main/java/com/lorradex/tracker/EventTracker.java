package com.lorradex.tracker;

import com.lorradex.core.AppManager;
import com.lorradex.log.Logger;
import com.lorradex.model.PermissionRecord;

/**
 * Records the app's answers to permission requests; the storage permission's answer is kept, so
 * a refusal holds for later requests.
 */
public final class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void recordPermission(boolean granted, String[] permissions) {
        for (String permission : permissions) {
            Logger.log("Lorradex", "permission " + permission + (granted ? " granted" : " refused"));
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(permission)) {
                AppManager.getInstance().savePermissionRecord(new PermissionRecord(granted));
            }
        }
    }
}
