/*
 * Initializes the iQIYI ad SDK from the host's adapter config and reports the result through the
 * adapter callback. The result is also recorded in a shared static flag. An anonymous QyCustomMade
 * supplies the privacy and personalization answers the SDK asks for, reading the config on each
 * query. Static methods at the end return fixed values that describe the adapter to the host.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.QyCustomMade;
import com.mcto.sspsdk.QyLocation;
import com.mcto.sspsdk.QySdk;
import com.mcto.sspsdk.QySdkConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

public class TapIQYManagerHolder implements AdapterInitializer {
    /**
     * This flag is shared across the package. It starts false and each init result overwrites it,
     * so a later failed initialize clears an earlier success.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);

    /**
     * Returns once QySdk.init is called; success or failure arrives later through initCallBack.
     * The QyCustomMade methods that delegate to config read it each time the SDK calls them,
     * rather than copying values now.
     */
    @Override
    public void initialize(Context context, AdapterInitConfig config, AdapterInitCallback callback) {
        //设置个性化/ADX广告
        QyCustomMade customMade = new QyCustomMade() {
            /**
             * 是否允许获取应用安装列表
             */
            @Override
            public boolean alist(){
                return config.isCanGetInstallList();
            }

            /**
             * 设备oaid
             */
            @Override
            public String getOaid() {
                return config.getOaid();
            }

            @Override
            public String getDevAndroidId(){
                return  "";
            }

            @Override
            public boolean isCanUsePhoneIMEI() {
                //获取用户设备IMEI被允许。
                return config.isCanUsePhoneState();
            }

            @Override
            public boolean isCanUsePhoneAndroidId() {
                //获取用户设备ANDROID ID被允许。
                return config.isCanUseAndroidId();
            }

            @Override
            public boolean isCanUsePhoneMacAddress() {
                //获取用户设备MAC ADDRESS被允许。
                return config.isCanUsePhoneMacAddress();
            }


            @Override
            public boolean isCanUsePhoneWifiSSID() {
                //获取用户设备WIFI SSID被允许。
                return config.isCanUseSsid();
            }


            @Override
            public String getDevMac() {
                //获取用户设备 MAC ADDRESS。
                return "";
            }

            @Override
            public String getWifiSSID() {
                //获取用户设备WIFI SSID。
                return "";
            }

            @Override
            public QyLocation getQyLocation() {
                //获取用户设备GPS LOCATION。
                return null;
            }

            // Unlike the MAC, SSID and location getters, which supply no value of their own, the
            // IMEI is passed through from config.
            @Override
            public String getDevImei() {
                //获取用户设备IMEI。
                return config.getImei();
            }

            // The mapping is inverted here: personalization enabled returns "0" and disabled
            // returns "1". The ADX switch below does the opposite and maps enabled to "1".
            @Override
            public String getPersonalAdSwitch() {
                //获取是否开启个性化广告的开关。
                return config.isPersonalServerAd() ? "0" : "1";
            }

            @Override
            public String getAdxAdSwitch() {
                //获取ADX个性化广告开关。
                return config.isAdxServerAd() ? "1" : "0";
            }

            @Override
            public boolean canUseNotification() {
                // 是否展示状态栏通知
                return config.isAllowShowNotify();
            }

            @Override
            public boolean canListeningBackground() {
                return config.isCanListeningInstall();
            }
        };
        // The shared flag is set before the host callback runs, so code reacting to the callback
        // already sees the new state.
        QySdk.InitCallBack initCallBack = new QySdk.InitCallBack() {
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
        };
        // The media ID becomes the SDK app ID and the media name becomes its app name.
        QySdkConfig qySdkConfig = QySdkConfig.newAdConfig()
                .appId(config.getMediaId())
                .debug(config.isDebug())
                .appName(config.getMediaName())
                .qyCustomMade(customMade).build();
        // 强制使用https
        qySdkConfig.setForceRequestHttps(true);
        // 初始化
        QySdk.init(context, qySdkConfig, initCallBack);
    }

    public static boolean dirichletPlatformSupported() {
        return true;
    }

    public static String dirichletActualPartnerVersion() {
        return "2.3.102";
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

    /**
     * The six flags OR together to 63, which sets the lowest six bits.
     */
    public static int dirichletCapabilityMask() {
        return 1 | 2 | 4 | 8 | 16 | 32;
    }
}
