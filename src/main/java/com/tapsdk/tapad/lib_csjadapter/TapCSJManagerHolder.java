/*
 * Initializes the provider SDK from an AdapterInitConfig and reports the outcome through an
 * AdapterInitCallback. initialize first refuses to proceed when a different app id was stored
 * earlier. It then converts the config's network bit flags into the provider's type list and
 * builds a TTAdConfig whose custom controller answers each privacy question from the config.
 * Finally it starts the SDK, and the start callback sets the shared initSuccess flag before
 * notifying the caller. The static dirichlet methods expose fixed version and capability values
 * plus the running SDK version. updateGlobalSettings pushes later data changes.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.group.adapter.AdapterLocation;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJManagerHolder implements AdapterInitializer {

    private static final String SUPPORTED_CSJ_VERSION = "7.8.1.5";
    private static final int MIN_SUPPORTED_SDK_INT = 24;
    /**
     * Static, so it is shared across all instances and readable elsewhere in the package. It
     * becomes true only after a successful start callback and returns to false after a failed one.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);

    public static String dirichletPinnedPartnerVersion() {
        return SUPPORTED_CSJ_VERSION;
    }

    public static boolean dirichletPlatformSupported() {
        // Reports the platform as unsupported only when the system page size is exactly 16384
        // bytes; any other page size passes.
        return Os.sysconf(OsConstants._SC_PAGE_SIZE) != 16384;
    }

    public static int dirichletPartnerVersionRule() {
        return 1;
    }

    public static int dirichletAdapterVersionRule() {
        return 1;
    }

    public static String dirichletActualPartnerVersion() {
        // Queries the SDK that is actually running, unlike the pinned constant returned above.
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    public static int dirichletCapabilityMask() {
        return 63;
    }

    @Override
    public void initialize(Context context, AdapterInitConfig config, AdapterInitCallback callback) {
        // Fails fast, without touching the SDK, when Utils.getAppId returns a non-empty id that
        // differs from the configured media id. An empty stored id or a matching one lets
        // initialization continue. Both the log and the callback message ask for the old id to be
        // migrated, and the callback message includes that id.
        String oldAppId = Utils.getAppId();
        if (!TextUtils.isEmpty(oldAppId) && !config.getMediaId().equals(oldAppId)) {
            Log.e("DirichletAD", "有历史非Dirichlet聚合穿山甲appId，请迁移");
            callback.onFailure(-1, "有历史非Dirichlet聚合穿山甲appId，请迁移, 历史old app_id:" + oldAppId);
            return;
        }
        // Map the adapter's network bit flags to the provider's network type values.
        List<Integer> types = new ArrayList<>();
        int directDownloadNetworkType = config.getDirectDownloadNetworkType();

        // Flags are tested in bit order and their values appended in that order, and bits above
        // 0x20 are ignored. For example, 5 (bits 1 and 4) gives [1, 2], and 0x30 gives [5, 6].
        if ((directDownloadNetworkType & 1) != 0) {
            types.add(1);
        }

        if ((directDownloadNetworkType & 2) != 0) {
            types.add(4);
        }

        if ((directDownloadNetworkType & 4) != 0) {
            types.add(2);
        }

        if ((directDownloadNetworkType & 8) != 0) {
            types.add(3);
        }

        if ((directDownloadNetworkType & 0x10) != 0) {
            types.add(5);
        }

        if ((directDownloadNetworkType & 0x20) != 0) {
            types.add(6);
        }

        // The array always has at least one slot, so the empty case has room for the default
        // written below.
        int[] typeArray = new int[types.isEmpty() ? 1 : types.size()];
        for (int i = 0; i < types.size(); i++) {
            typeArray[i] = types.get(i);
        }

        if (types.isEmpty()) {
            // When no recognized flag is set, for example a value of 0 or 0x40, the provider
            // receives [4].
            typeArray[0] = 4;
        }

        // init must run before start below. The builder copies each config value once, except for
        // the custom controller, which reads config again each time the provider queries it.
        TTAdSdk.init(
                context,
                new TTAdConfig.Builder()
                        .appId(config.getMediaId())
                        .appName(config.getMediaName())
                        .titleBarTheme(config.getTheme())
                        .allowShowNotify(config.isAllowShowNotify())
                        .debug(config.isDebug())
                        .data(config.getData())
                        .directDownloadNetworkType(typeArray)
                        .supportMultiProcess(config.isSupportMultiProcess())
                        .customController(new TTCustomController() {
                            @Override
                            public boolean isCanUseLocation() {
                                // The coarse Wi-Fi location permission controls location use, the
                                // location object, the MAC address and Wi-Fi state alike.
                                return config.isCanUseCoarseWifiLocation();
                            }

                            @Override
                            public LocationProvider getTTLocation() {
                                if (!config.isCanUseCoarseWifiLocation()) return null;
                                AdapterLocation location = config.getLocation();
                                // The returned provider reads the captured AdapterLocation on each
                                // call, so it reports that object's values at query time. A null
                                // location yields no provider at all.
                                return location == null ? null : new LocationProvider() {
                                    @Override
                                    public double getLatitude() {
                                        return location.getLatitude();
                                    }

                                    @Override
                                    public double getLongitude() {
                                        return location.getLongitude();
                                    }
                                };
                            }

                            @Override
                            public String getMacAddress() {
                                if (config.isCanUseCoarseWifiLocation()) {
                                    // When allowed, this defers to the TTCustomController default;
                                    // otherwise it returns an empty string.
                                    return super.getMacAddress();
                                }
                                return "";
                            }

                            @Override
                            public boolean isCanUseWifiState() {
                                return config.isCanUseCoarseWifiLocation();
                            }

                            @Override
                            public String getDevImei() {
                                return config.getImei();
                            }

                            @Override
                            public boolean isCanUseWriteExternal() {
                                return config.isCanUseWriteExternal();
                            }

                            @Override
                            public String getDevOaid() {
                                return config.getOaid();
                            }

                            @Override
                            public String getAndroidId() {
                                // Always returns an empty string, whatever isCanUseAndroidId
                                // answers.
                                return "";
                            }

                            @Override
                            public boolean isCanUseAndroidId() {
                                return config.isCanUseAndroidId();
                            }

                            @Override
                            public boolean alist() {
                                return config.isCanGetInstallList();
                            }

                            @Override
                            public boolean isCanUsePermissionRecordAudio() {
                                return config.isCanUseRecordAudio();
                            }

                            @Override
                            public IMediationPrivacyConfig getMediationPrivacyConfig() {
                                // A new privacy object is built on each call. It exposes the
                                // configured IMEI as a one-element list, or an empty list when the
                                // IMEI is empty, and never supplies a custom app list.
                                return new MediationPrivacyConfig() {
                                    @Override
                                    public List<String> getCustomDevImeis() {
                                        String imei = config.getImei();
                                        return TextUtils.isEmpty(imei) ? Collections.emptyList() : Collections.singletonList(imei);
                                    }

                                    @Override
                                    public List<String> getCustomAppList() {
                                        return Collections.emptyList();
                                    }

                                    @Override
                                    public boolean isLimitPersonalAds() {
                                        // The personalization setting drives both flags in
                                        // opposite directions: enabled gives limit false and
                                        // programmatic recommend true.
                                        return !config.isPersonalizedAdEnabled();
                                    }

                                    @Override
                                    public boolean isProgrammaticRecommend() {
                                        return config.isPersonalizedAdEnabled();
                                    }
                                };
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                return config.isCanUsePhoneState();
                            }

                            @Override
                            public Map<String, Object> userPrivacyConfig() {
                                HashMap<String, Object> map = new HashMap<>();
                                // "mcod" is always "0", while "motion_info" is "1" only when
                                // sensor use is allowed.
                                map.put("mcod", "0");
                                map.put("motion_info", config.isCanUseSensor() ? "1" : "0");
                                return map;
                            }
                        }).build()
        );

        // The result arrives later through this callback. The shared flag is written before the
        // caller's callback runs, so a caller reacting to success already sees it set.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                initSuccess.set(true);
                callback.onSuccess();
            }

            @Override
            public void fail(int i, String s) {
                initSuccess.set(false);
                callback.onFailure(i, s);
            }
        });
    }

    @Override
    public void updateGlobalSettings(AdapterInitConfig config, String mediationName, String mediationVersion) {
        // Only the data string goes into this new config; none of the other values built in
        // initialize are included.
        TTAdSdk.updateAdConfig(
                new TTAdConfig.Builder()
                        .data(config.getData())
                        .build()
        );
    }
}
