/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers: init
 * answers success for a non-empty appsid and failure otherwise.
 */
package com.baidu.mobads.sdk.api;

public final class AdSettings {

    private AdSettings() {
    }

    public static String getSDKVersion() {
        return "9.37";
    }
}
