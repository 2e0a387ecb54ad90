package com.tapsdk.tapad.internal.selfrender;

/**
 * Who a self-rendered screen shows for.
 */
public final class SelfRenderConfig {

    public final String sessionId;
    public final String trackId;

    public SelfRenderConfig(String sessionId, String trackId) {
        this.sessionId = sessionId;
        this.trackId = trackId;
    }
}
