package com.tapsdk.tapad.group.adapter;

import android.content.Context;

/**
 * Starts one ad network's SDK. Implemented by each adapter's Tap*ManagerHolder.
 */
public interface AdapterInitializer {

    void initialize(Context context, AdapterInitConfig config, AdapterInitCallback callback);

    default void updateGlobalSettings(AdapterInitConfig config, String first, String second) {
    }
}
