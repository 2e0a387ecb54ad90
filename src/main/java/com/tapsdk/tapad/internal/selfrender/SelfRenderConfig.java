package com.tapsdk.tapad.internal.selfrender;

/**
 * Who a self-rendered screen shows for: its session and track id, which no screen reads.
 */
public final class SelfRenderConfig {

    public SelfRenderConfig(String sessionId, String trackId) {
    }
}
