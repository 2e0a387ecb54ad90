package com.tapsdk.tapad.internal.ui.views.playable;

/**
 * Where a playable view's telemetry goes.
 */
public interface TelemetryListener {
}
