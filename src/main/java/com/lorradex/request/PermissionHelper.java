/*
 * Requests Android runtime permissions through PermissionRequester and checks them through
 * PermissionChecker, with an extra rule for WRITE_EXTERNAL_STORAGE: when AppManager's permission
 * record marks it as not allowed, a request reports it denied and a check returns false. Request
 * outcomes go both to the caller's listener and to EventTracker.
 */
package com.lorradex.request;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lorradex.app.AppContext;
import com.lorradex.core.AppManager;
import com.lorradex.device.DeviceSdk;
import com.lorradex.meta.SourceTag;
import com.lorradex.model.PermissionRecord;
import com.lorradex.permission.PermissionChecker;
import com.lorradex.permission.PermissionRequester;
import com.lorradex.tracker.EventTracker;

@SourceTag(ids = {0, 1, 745, 55})
public class PermissionHelper {

    public static void requestPermissions(Activity activity, String[] permissions, ITTPermissionCallback listener) {
        // 特殊处理：WRITE_EXTERNAL_STORAGE 需先检查权限记录
        if (permissions != null && permissions.length > 0) {
            boolean needsExtraCheck = false;
            for (String p : permissions) {
                if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(p)) {
                    needsExtraCheck = true;
                    break;
                }
            }
            if (needsExtraCheck) {
                PermissionRecord record = AppManager.getInstance().getPermissionRecord();
                // The early denial needs a listener; with a null listener the request carries on
                // to the checks below.
                if (record != null && listener != null && !record.isAllowed()) {
                    listener.onDenied("android.permission.WRITE_EXTERNAL_STORAGE");
                    return;
                }
            }
        }
        // Runtime permissions exist only from API 23, so on older systems the listener is told
        // everything is granted and nothing is recorded.
        if (DeviceSdk.getSdkVersion(activity) < 23) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }
        if (permissions == null || permissions.length <= 0) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }

        // The key is a sum of hash codes, so the same activity with the same permissions in any
        // order gives the same key: e.g. activity hash 100 with permission hashes 5 and 7 gives
        // "112".
        long requestKey = activity.hashCode();
        for (String permission : permissions) {
            requestKey += permission.hashCode();
        }

        // When the app targets and the device runs API 33 or later, a lone READ or
        // WRITE_EXTERNAL_STORAGE request is denied at once without a prompt; arrays with more than
        // one permission go to the requester unchanged.
        if (activity.getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33 && permissions.length == 1) {
            String permission = permissions[0];
            if (TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")
                    || TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (listener != null) {
                    listener.onDenied(permission);
                }
                EventTracker.getInstance().recordPermission(false, new String[]{permission});
                return;
            }
        }

        PermissionRequester.request(String.valueOf(requestKey), permissions, new PermissionRequester.PermissionResultListener() {
            @Override
            public void onGranted() {
                if (listener != null) listener.onGranted();
                EventTracker.getInstance().recordPermission(true, permissions);
            }

            @Override
            public void onDenied(String permission) {
                if (listener != null) listener.onDenied(permission);
                EventTracker.getInstance().recordPermission(false, new String[]{permission});
            }
        });
    }

    public static boolean hasPermission(Context context, String permission) {
        if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(permission)) {
            // Uses the cached record, not the getPermissionRecord that requestPermissions reads.
            PermissionRecord record = AppManager.getInstance().getCachedPermissionRecord();
            if (record != null && !record.isAllowed()) {
                return false;
            }
        }
        // A null context falls back to AppContext.getContext().
        if (context == null) {
            context = AppContext.getContext();
        }
        return PermissionChecker.getInstance().check(context, permission);
    }
}
