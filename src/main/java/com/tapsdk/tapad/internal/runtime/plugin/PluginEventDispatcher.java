package com.tapsdk.tapad.internal.runtime.plugin;

import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.AdReporter;
import com.tapsdk.tapad.internal.observability.Observability;

import java.util.HashMap;
import java.util.Map;

public abstract class PluginEventDispatcher {

    /**
     * A fact of the playable view with the ad's track fields and the key/value pairs; pairs with
     * a null or non-String key, or a null value, are skipped.
     */
    @SuppressWarnings("unchecked")
    public static void dispatch(AdEntity owner, int code, Object[] keyValues) {
        Map<String, Object> fields = owner == null ? new HashMap<>()
                : AdReporter.buildTrackParams(owner, 0, "", null, null);
        Observability.trackFact(code, fields, keyValues);
    }
}
