package com.tapsdk.tapad.internal.video;

/**
 * The players a pool has queued for reuse and handed out.
 */
public final class PlayerPoolStats {

    public final int pendingCount;
    public final int activeCount;

    public PlayerPoolStats(int pendingCount, int activeCount) {
        this.pendingCount = pendingCount;
        this.activeCount = activeCount;
    }
}
