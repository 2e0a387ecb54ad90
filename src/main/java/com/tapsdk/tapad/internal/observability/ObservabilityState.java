/*
 * Immutable holder of the application context, telemetry core and media id that Observability
 * publishes once init has fully succeeded.
 */
package com.tapsdk.tapad.internal.observability;

import android.content.Context;

import com.tapsdk.tapad.internal.telemetry.TelemetryCore;

public final class ObservabilityState {
    public final Context context;
    public final long mediaId;
    public final TelemetryCore telemetry;

    public ObservabilityState(Context context, TelemetryCore telemetry, long mediaId) {
        this.context = context;
        this.telemetry = telemetry;
        this.mediaId = mediaId;
    }
}
