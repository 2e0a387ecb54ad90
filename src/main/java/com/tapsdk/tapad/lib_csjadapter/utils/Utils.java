package com.tapsdk.tapad.lib_csjadapter.utils;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class Utils {

    /**
     * The app id that an earlier CSJ integration left in the SDK, or "" when there is none. Runs
     * before TTAdSdk.init, when there may be no manager yet.
     */
    public static String getAppId() {
        TTAdManager manager = TTAdSdk.getAdManager();
        String appId = manager == null ? null : manager.getAppId();
        return appId == null ? "" : appId;
    }
}
