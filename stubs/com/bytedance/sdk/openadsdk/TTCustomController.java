/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers.
 */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

import java.util.Map;

/** The app's answers to the SDK's privacy questions. */
public abstract class TTCustomController {

    /**
     * Location, phone-state and wifi-state permissions default to false here, while the real class
     * defaults them to true.
     */
    public boolean isCanUseLocation() {
        return false;
    }

    public LocationProvider getTTLocation() {
        return null;
    }

    public String getMacAddress() {
        return "";
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public String getDevImei() {
        return "";
    }

    public boolean isCanUseWriteExternal() {
        return false;
    }

    public String getDevOaid() {
        return "";
    }

    public String getAndroidId() {
        return "";
    }

    public boolean isCanUseAndroidId() {
        return false;
    }

    public boolean alist() {
        return false;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return false;
    }

    public IMediationPrivacyConfig getMediationPrivacyConfig() {
        return null;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public Map<String, Object> userPrivacyConfig() {
        return null;
    }
}
