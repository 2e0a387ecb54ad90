/*
 * What the CSJ adapter reads off the SDK: the app id an earlier integration left, and each ad's
 * price, the "price" extra in fen.
 */
package com.tapsdk.tapad.lib_csjadapter.utils;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.Map;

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

    public static long getCSJPrice(TTFeedAd ad) {
        return price(ad.getMediaExtraInfo());
    }

    public static long getCSJPrice(TTRewardVideoAd ad) {
        return price(ad.getMediaExtraInfo());
    }

    public static long getCSJPrice(TTFullScreenVideoAd ad) {
        return price(ad.getMediaExtraInfo());
    }

    public static long getCSJPrice(CSJSplashAd ad) {
        return price(ad.getMediaExtraInfo());
    }

    public static long getCSJPrice(TTNativeExpressAd ad) {
        return price(ad.getMediaExtraInfo());
    }

    /**
     * The eCPM in fen from the ad's "price" extra; 0 when it is missing or not a number.
     */
    private static long price(Map<String, Object> extraInfo) {
        Object price = extraInfo == null ? null : extraInfo.get("price");
        return price instanceof Number ? ((Number) price).longValue() : 0L;
    }
}
