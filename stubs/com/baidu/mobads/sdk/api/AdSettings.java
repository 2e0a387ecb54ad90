/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

public final class AdSettings {

    private AdSettings() {
    }

    public static String getSDKVersion() {
        return "9.37";
    }
}
