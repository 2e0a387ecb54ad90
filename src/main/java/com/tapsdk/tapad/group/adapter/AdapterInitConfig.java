/*
 * Each getter reads one key through the JSONObject opt accessors, so none throws on a missing key:
 * strings fall back to the empty string and numbers to 0. Nothing is cached, and every call reads
 * the stored entry again.
 */
package com.tapsdk.tapad.group.adapter;

import org.json.JSONObject;

/**
 * One network's init settings, read from its entry in the mediation config's "networks" list.
 * Every key but "app_id" is optional; a missing switch is false.
 */
public final class AdapterInitConfig {

    private final JSONObject entry;

    public AdapterInitConfig(JSONObject entry) {
        // Stored by reference without copying, so later changes to the same JSONObject show
        // through the getters; it must not be null, since every getter dereferences it.
        this.entry = entry;
    }

    public String getMediaId() {
        // Returns the empty string when the key is missing, so an absent id and an explicitly
        // empty one look the same.
        return entry.optString("app_id", "");
    }

    public String getMediaName() {
        return entry.optString("app_name", "");
    }

    public int getTheme() {
        // optInt also converts a numeric string, so a stored "2" reads as 2, and any other value
        // reads as 0.
        return entry.optInt("theme");
    }

    public boolean isAllowShowNotify() {
        // Also true for the string "true" in any case; a number such as 1 reads as false.
        return entry.optBoolean("allow_show_notify");
    }

    public boolean isDebug() {
        return entry.optBoolean("debug");
    }

    public String getData() {
        // If the key holds a nested object or a number, its JSON text is returned rather than a
        // parsed value.
        return entry.optString("data", "");
    }

    public int getDirectDownloadNetworkType() {
        // Gives 0 when the key is absent, so a missing setting cannot be told apart from an
        // explicit 0.
        return entry.optInt("direct_download_network_type");
    }

    public boolean isSupportMultiProcess() {
        return entry.optBoolean("support_multi_process");
    }

    public boolean isCanUseCoarseWifiLocation() {
        return entry.optBoolean("can_use_coarse_wifi_location");
    }

    /**
     * Null unless the entry has both "latitude" and "longitude".
     */
    public AdapterLocation getLocation() {
        // Only presence is checked here: a key set to JSON null or to text still passes, and
        // optDouble then yields NaN. An entry with only "latitude": 31.2 gives null.
        if (!entry.has("latitude") || !entry.has("longitude")) {
            return null;
        }
        // A non-numeric coordinate becomes NaN instead of failing.
        return new AdapterLocation(entry.optDouble("latitude"), entry.optDouble("longitude"));
    }

    public String getImei() {
        return entry.optString("imei", "");
    }

    public boolean isCanUseWriteExternal() {
        return entry.optBoolean("can_use_write_external");
    }

    public String getOaid() {
        return entry.optString("oaid", "");
    }

    public boolean isCanUseAndroidId() {
        return entry.optBoolean("can_use_android_id");
    }

    public boolean isCanGetInstallList() {
        return entry.optBoolean("can_get_install_list");
    }

    public boolean isCanUseRecordAudio() {
        return entry.optBoolean("can_use_record_audio");
    }

    public boolean isPersonalizedAdEnabled() {
        return entry.optBoolean("personalized_ad_enabled");
    }

    public boolean isCanUsePhoneState() {
        return entry.optBoolean("can_use_phone_state");
    }

    public boolean isCanUseSensor() {
        return entry.optBoolean("can_use_sensor");
    }

    public boolean isSoate() {
        return entry.optBoolean("soate");
    }

    public long getChannel() {
        // A fractional number is truncated, so 3.9 reads as 3; an absent key gives 0.
        return entry.optLong("channel");
    }

    public boolean isEnableShake() {
        return entry.optBoolean("enable_shake");
    }

    public boolean isCanUseWifiState() {
        return entry.optBoolean("can_use_wifi_state");
    }

    public boolean isCanUsePhoneMacAddress() {
        return entry.optBoolean("can_use_phone_mac_address");
    }

    public boolean isCanUseSsid() {
        return entry.optBoolean("can_use_ssid");
    }

    public boolean isPersonalServerAd() {
        return entry.optBoolean("personal_server_ad");
    }

    public boolean isAdxServerAd() {
        return entry.optBoolean("adx_server_ad");
    }

    public boolean isCanListeningInstall() {
        return entry.optBoolean("can_listening_install");
    }
}
