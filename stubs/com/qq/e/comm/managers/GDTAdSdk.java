/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers:
 * init answers success for a non-empty app id and failure otherwise.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class GDTAdSdk {

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception error);
    }

    /** The started manager keeps the app id in its one String field. */
    static final class Manager implements IGDTAdManager {
        final String appId;

        Manager(String appId) {
            this.appId = appId;
        }
    }

    private static volatile Manager manager;
    private static volatile String pendingAppId;

    private GDTAdSdk() {
    }

    /** Null before init. */
    public static IGDTAdManager getGDTAdManger() {
        return manager;
    }

    public static void initWithoutStart(Context context, String appId) {
        pendingAppId = appId;
    }

    /** Answers on the main thread after the stubs.initDelayMs setting (default 0). */
    public static void start(OnStartListener listener) {
        String appId = pendingAppId;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onStartFailed(new IllegalArgumentException("GDT app id is empty"));
            } else {
                manager = new Manager(appId);
                listener.onStartSuccess();
            }
        }, Long.getLong("stubs.initDelayMs", 0L));
    }
}
