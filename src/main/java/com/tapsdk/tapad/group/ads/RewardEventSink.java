package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;

/**
 * The event sink of a self-rendered reward session and its screen: events go to the bridge
 * while it is attached.
 */
public final class RewardEventSink extends DurationBase {

    public volatile RewardAdBridge bridge;

    public RewardEventSink(RewardAdBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    protected AdapterAdEventSink target() {
        return bridge;
    }

    @Override
    public long getDurationMillis() {
        RewardAdBridge target = bridge;
        return target == null ? 0L : target.requireNativeSession().getDurationMillis();
    }
}
