package com.tapsdk.tapad.group;

/**
 * The ad networks the mediation layer has adapters for, by the id that ready_networks carries.
 */
public enum AdNetworkType {
    AD_CSJ(1, "CSJ"),
    AD_GDT(2, "GDT"),
    AD_BD(3, "BD"),
    AD_IQY(4, "IQY");

    public final int value;
    private final String name;

    AdNetworkType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The adapter's initializer, found by this name. */
    public String managerHolderClassName() {
        return "com.tapsdk.tapad.lib_" + name.toLowerCase() + "adapter.Tap" + name + "ManagerHolder";
    }

    /** The adapter's loader of a format, Tap&lt;NET&gt;&lt;Format&gt;AdLoader; an adapter may have none. */
    public String loaderClassName(AdFormat format) {
        return "com.tapsdk.tapad.lib_" + name.toLowerCase() + "adapter.Tap" + name + format.loaderName + "AdLoader";
    }

    /**
     * Null for an id that names no network.
     */
    public static AdNetworkType getAdNetworkForValue(int value) {
        for (AdNetworkType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
