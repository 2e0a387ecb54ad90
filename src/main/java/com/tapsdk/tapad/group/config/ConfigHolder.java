/*
 * Holds the single shared ConfigStore, created when the class loads.
 */
package com.tapsdk.tapad.group.config;

public final class ConfigHolder {

    public static final ConfigStore STORE = new ConfigStore();

    private ConfigHolder() {
    }
}
