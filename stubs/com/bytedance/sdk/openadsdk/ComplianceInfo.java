/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers.
 */
package com.bytedance.sdk.openadsdk;

/** The app facts of a download ad; the stand-in's ads download nothing, so all are "". */
public class ComplianceInfo {

    public String getAppName() {
        return "";
    }

    public String getAppVersion() {
        return "";
    }

    public String getDeveloperName() {
        return "";
    }

    public String getPrivacyUrl() {
        return "";
    }

    public String getFunctionDescUrl() {
        return "";
    }

    public String getPermissionUrl() {
        return "";
    }
}
