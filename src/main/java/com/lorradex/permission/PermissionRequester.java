package com.lorradex.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lorradex.app.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the system for permissions through the Activity in front. The Activity hands its
 * onRequestPermissionsResult here, and the request's key routes the answer to its listener.
 */
public final class PermissionRequester {

    public interface PermissionResultListener {
        void onGranted();

        void onDenied(String permission);
    }

    /** Waiting requests by request code: the listener and the permissions asked for. */
    private static final Map<Integer, Object[]> PENDING = new ConcurrentHashMap<>();

    private PermissionRequester() {
    }

    /**
     * Permissions already granted answer at once; the others are asked for. Without an Activity
     * in front the first missing permission is denied.
     */
    public static void request(String key, String[] permissions, PermissionResultListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionChecker.getInstance().check(AppContext.getContext(), permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        AppContext app = AppContext.getInstance();
        Activity activity = app == null ? null : app.getCurrentActivity();
        if (activity == null) {
            listener.onDenied(missing.get(0));
            return;
        }
        int requestCode = key.hashCode() & 0xffff;
        PENDING.put(requestCode, new Object[] {listener, missing.get(0)});
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /** The system's answer, handed on by the Activity; an empty one is a cancelled prompt. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object[] pending = PENDING.remove(requestCode);
        if (pending == null) {
            return;
        }
        PermissionResultListener listener = (PermissionResultListener) pending[0];
        if (permissions.length == 0) {
            listener.onDenied((String) pending[1]);
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                listener.onDenied(permissions[i]);
                return;
            }
        }
        listener.onGranted();
    }
}
