/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdManager {

    String getSDKVersion();

    /** The app id the SDK was started with. */
    String getAppId();

    TTAdNative createAdNative(android.content.Context context);
}
