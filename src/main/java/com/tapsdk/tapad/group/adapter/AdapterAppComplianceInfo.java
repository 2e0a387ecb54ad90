/*
 * Immutable bundle of seven strings about an app: its name, version and developer name, plus
 * privacy, function description, permission and logo URLs.
 */
package com.tapsdk.tapad.group.adapter;

/**
 * The app facts a download ad must show.
 */
public final class AdapterAppComplianceInfo {

    /**
     * Shared instance with every field set to the empty string, for callers that need a non-null
     * value when no app facts exist.
     */
    public static final AdapterAppComplianceInfo EMPTY =
            new AdapterAppComplianceInfo("", "", "", "", "", "", "");

    public final String appName;
    public final String appVersion;
    public final String developerName;
    public final String privacyUrl;
    public final String functionDescUrl;
    public final String permissionUrl;
    public final String logoUrl;

    public AdapterAppComplianceInfo(String appName, String appVersion, String developerName,
                                    String privacyUrl, String functionDescUrl, String permissionUrl,
                                    String logoUrl) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.developerName = developerName;
        this.privacyUrl = privacyUrl;
        this.functionDescUrl = functionDescUrl;
        this.permissionUrl = permissionUrl;
        this.logoUrl = logoUrl;
    }
}
