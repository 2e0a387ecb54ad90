/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers: init answers
 * success for a non-empty app id and failure otherwise.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    static volatile TTAdConfig config;
    private static volatile TTAdManager manager;

    private TTAdSdk() {
    }

    /** Null before init. */
    public static TTAdManager getAdManager() {
        return manager;
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        String appId = adConfig.appId;
        manager = new TTAdManager() {
            @Override
            public String getSDKVersion() {
                return "7.8.1.5";
            }

            @Override
            public String getAppId() {
                return appId;
            }

            @Override
            public TTAdNative createAdNative(Context context) {
                return new StubAdNative(context);
            }
        };
    }

    /** Answers on the main thread after the stubs.initDelayMs setting (default 0). */
    public static void start(Callback callback) {
        TTAdConfig started = config;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (started == null || TextUtils.isEmpty(started.appId)) {
                callback.fail(4000, "CSJ app id is empty");
            } else {
                callback.success();
            }
        }, Long.getLong("stubs.initDelayMs", 0L));
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        Log.i("CSJStub", "updateAdConfig data=" + adConfig.data);
    }
}
