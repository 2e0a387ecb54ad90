/*
 * Tells whether this process holds a permission, through one shared instance.
 */
package com.lorradex.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {

    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    /** False without a context. */
    public boolean check(Context context, String permission) {
        // Asks with this process's own pid and uid, so the answer is for the running app.
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
