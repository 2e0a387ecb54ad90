/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers: init
 * answers success for a non-empty appsid and failure otherwise.
 */
package com.baidu.mobads.sdk.api;

/** Keeps the app's permission switches; the stand-in reads none of them. */
public final class MobadsPermissionSettings {

    private MobadsPermissionSettings() {
    }

    public static void setPermissionLocation(boolean allow) {
    }

    public static void setPermissionStorage(boolean allow) {
    }

    public static void setPermissionDeviceInfo(boolean allow) {
    }

    public static void setPermissionAppUpdate(boolean allow) {
    }

    public static void setPermissionRunningApp(boolean allow) {
    }
}
