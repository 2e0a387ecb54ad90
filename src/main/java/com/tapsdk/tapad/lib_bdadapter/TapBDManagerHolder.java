/*
 * Configures and starts the Baidu ad SDK for the adapter layer, then reports the result through
 * the supplied callback. Permission switches are set statically before the config is built and
 * initialized. The init listener records the outcome in a shared static flag before notifying the
 * caller. The static methods report the Baidu SDK version and fixed compatibility values.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.AdSettings;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Baidu mediation initializer.
 */
public class TapBDManagerHolder implements AdapterInitializer {
    private static final String TAG = "DirichletAD";

    /**
     * Shared across instances and written only by the init listener: true after a success, reset
     * to false after a failure.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);

    @Override
    public void initialize(Context context, AdapterInitConfig config, final AdapterInitCallback callback) {
        // 百度第三方媒体聚合敏感权限控制
        MobadsPermissionSettings.setPermissionLocation(config.isCanUseCoarseWifiLocation());
        // Location and storage access follow the host config, while the three switches below are
        // turned off whatever the config says.
        MobadsPermissionSettings.setPermissionStorage(config.isCanUseWriteExternal());
        // 禁用 百度SDK 获取设备信息
        MobadsPermissionSettings.setPermissionDeviceInfo(false);
        // 禁用 百度SDK 获取应用列表
        MobadsPermissionSettings.setPermissionAppUpdate(false);
        // 禁用 百度SDK 获取运行中应用的权限
        MobadsPermissionSettings.setPermissionRunningApp(false);
        // Name, id and debug mode come from the config, both download-dialog settings are fixed at
        // 0, and statistics upload is disabled.
        BDAdConfig bdAdConfig = new BDAdConfig.Builder()
                .setAppName(config.getMediaName())
                .setAppsid(config.getMediaId())
                .setDialogParams(
                        new BDDialogParams.Builder()
                                .setDlDialogType(0)
                                .setDlDialogAnimStyle(0)
                                .build()
                ).setDebug(config.isDebug())
                // 禁用 百度SDK 上报统计数据
                .setMtjSwitch(false).setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                    @Override
                    public void success() {
                        // The flag is set before the callback runs, so code reacting to onSuccess
                        // already sees true.
                        initSuccess.set(true);
                        Log.d(TAG, "百度SDK初始化成功");
                        // notify initialize success
                        callback.onSuccess();
                    }

                    @Override
                    public void fail() {
                        initSuccess.set(false);
                        Log.e(TAG, "百度SDK初始化失败");
                        // notify initialize failure
                        callback.onFailure(-1, "百度SDK初始化失败");
                    }
                }).build(context);
        // The outcome is reported only through the listener above; this method itself returns
        // nothing to the caller.
        bdAdConfig.init();
    }

    public static String dirichletActualPartnerVersion() {
        return AdSettings.getSDKVersion();
    }

    public static String dirichletPinnedPartnerVersion() {
        return "";
    }

    public static int dirichletPartnerVersionRule() {
        return 0;
    }

    public static int dirichletAdapterVersionRule() {
        return 0;
    }

    public static boolean dirichletPlatformSupported() {
        return true;
    }

    public static int dirichletCapabilityMask() {
        // Returns 0x3f, a mask with the low six bits set.
        return 0x3f;
    }
}
