/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.comm.managers.setting;

import java.util.Map;

/** Keeps the app's settings; the stand-in reads none of them. */
public final class GlobalSetting {

    private GlobalSetting() {
    }

    public static void setAgreeReadDeviceId(boolean agree) {
    }

    public static void setAgreeReadAndroidId(boolean agree) {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
    }

    public static void setPersonalizedState(int state) {
    }

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
    }

    public static void setChannel(int channel) {
    }

    public static void setExtraUserData(Map<String, String> data) {
    }
}
