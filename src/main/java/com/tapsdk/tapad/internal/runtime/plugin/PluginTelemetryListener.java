package com.tapsdk.tapad.internal.runtime.plugin;

import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.internal.ui.views.playable.TelemetryListener;

/**
 * A playable view's telemetry, reported for its ad (null: for no ad).
 */
public final class PluginTelemetryListener implements TelemetryListener {

    public final AdEntity owner;

    public PluginTelemetryListener(AdEntity owner) {
        this.owner = owner;
    }
}
