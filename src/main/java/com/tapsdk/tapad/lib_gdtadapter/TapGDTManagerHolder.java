/*
 * Initializes the provider SDK for the mediation layer and owns the initSuccess flag that every
 * loader in the package checks before loading. initialize stops early when a different stored app
 * id exists. Otherwise it applies multi-process, privacy, personalization, conversion, channel and
 * shake settings to GlobalSetting, then calls initWithoutStart followed by start. The start
 * listener sets the flag and reports the outcome. The remaining static methods return fixed values
 * or the version the SDK reports.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapGDTManagerHolder implements AdapterInitializer {

    /**
     * Static and shared across the package; it becomes true only in onStartSuccess and is reset to
     * false when the start fails.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);
    private static final String SUPPORTED_GDT_VERSION = "4.712.1582";

    public static String dirichletActualPartnerVersion() {
        return SDKStatus.getIntegrationSDKVersion();
    }

    @Override
    public void initialize(Context context, AdapterInitConfig config, AdapterInitCallback callback) {

        // 存在与当前 mediaId 不同的历史 AppId 时拒绝初始化
        String oldAppid = Utils.getOldAppId();
        // An empty stored id passes; a non-empty one that differs from config.getMediaId() stops
        // initialization with code -1 before any SDK setting is touched.
        if (!TextUtils.isEmpty(oldAppid) && !config.getMediaId().equals(oldAppid)) {
            Log.e("DirichletAD", "有历史非Dirichlet聚合优量汇appId，请迁移");
            callback.onFailure(-1, "有历史非Dirichlet聚合优量汇appId，请迁移, 历史old app_id:" + oldAppid);
            return;
        }

        if (config.isSupportMultiProcess()) {
            MultiProcessFlag.setMultiProcess(true);
        }

        GlobalSetting.setAgreeReadDeviceId(config.isCanUsePhoneState());
        GlobalSetting.setAgreeReadAndroidId(config.isCanUseAndroidId());
        GlobalSetting.setEnableCollectAppInstallStatus(config.isCanGetInstallList());
        GlobalSetting.setAgreeReadPrivacyInfo(getPrivacyInfo(config));
        // The mapping is inverted: personalized ads enabled gives state 0 and disabled gives 1;
        // updateGlobalSettings applies the same rule later.
        GlobalSetting.setPersonalizedState(config.isPersonalizedAdEnabled() ? 0 : 1);

        Map<String, Boolean> infoMap = new HashMap<>();
        infoMap.put("soate", config.isSoate());
        infoMap.put("hieib", false);
        GlobalSetting.setConvOptimizeInfo(infoMap);

        GlobalSetting.setChannel((int) config.getChannel());

        Map<String, String> extraMap = new HashMap<>();
        // 仅在允许使用传感器且开启摇一摇时启用摇一摇能力
        extraMap.put("sensor_ts", config.isCanUseSensor() && config.isEnableShake() ? "1" : "0");
        // Both keys get the same value: "1" only when sensor use and shake are both allowed,
        // otherwise "0".
        extraMap.put("shakable", config.isCanUseSensor() && config.isEnableShake() ? "1" : "0");
        GlobalSetting.setExtraUserData(extraMap);

        // Every GlobalSetting call above runs before initWithoutStart and start, so the settings
        // are in place when the SDK starts.
        GDTAdSdk.initWithoutStart(context, config.getMediaId());
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                initSuccess.set(true);
                callback.onSuccess();
            }

            @Override
            public void onStartFailed(Exception error) {
                initSuccess.set(false);
                Log.e("DirichletAD", "GDT SDK start failed", error);
                // A null exception gets a fixed message; otherwise the full stack trace text is
                // reported with code 9999.
                callback.onFailure(9999, error == null
                        ? "GDT SDK start failed without exception"
                        : Log.getStackTraceString(error));
            }
        });
    }

    @Override
    public void updateGlobalSettings(AdapterInitConfig config, String oaid, String gaid) {
        GlobalSetting.setPersonalizedState(config.isPersonalizedAdEnabled() ? 0 : 1);
    }

    private static Map<String, Boolean> getPrivacyInfo(AdapterInitConfig config) {
        // cell_id is always false, while mipaddr and wipaddr both follow the single Wi-Fi state
        // permission.
        Map<String, Boolean> privacyInfo = new HashMap<>();
        // 不允许获取基站信息
        privacyInfo.put("cell_id", false);
        privacyInfo.put("device_id", config.isCanUsePhoneState());
        privacyInfo.put("android_id", config.isCanUseAndroidId());
        privacyInfo.put("mipaddr", config.isCanUseWifiState());
        privacyInfo.put("wipaddr", config.isCanUseWifiState());
        return privacyInfo;
    }

    public static boolean dirichletPlatformSupported() {
        return true;
    }

    public static int dirichletCapabilityMask() {
        return 63;
    }

    public static String dirichletPinnedPartnerVersion() {
        return SUPPORTED_GDT_VERSION;
    }

    public static int dirichletAdapterVersionRule() {
        return 1;
    }

    public static int dirichletPartnerVersionRule() {
        return 1;
    }

}
