package com.tapsdk.tapad.group.config;

import android.app.Activity;

import org.json.JSONObject;

/**
 * What init leaves for the loads: the mediation config and the registries of ready networks.
 */
public final class ConfigStore {

    public volatile JSONObject mediationConfig = new JSONObject();
    public volatile RegistrySource primary;
    public volatile RegistrySource secondary;
    /** The epoch whose adapters have all answered their init. */
    public volatile long readyEpoch;

    public boolean isEpochReady(long epoch) {
        return epoch > 0L && epoch == readyEpoch;
    }

    /**
     * The Activity the adapters of this epoch load with; nothing keeps it, as each load takes its
     * Activity from its own context.
     */
    public void bindActivity(Activity activity, long epoch) {
    }
}
