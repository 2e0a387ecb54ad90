package com.tapsdk.tapad.group;

/**
 * The lease of a delivered ad: its pool, handle and lease id, and the delay before a refresh.
 */
public final class AdShowContext {

    public final PoolState state;
    public final long handle;
    public final long leaseId;
    public final long refreshDelay;

    public AdShowContext(PoolState state, long handle, long leaseId, long refreshDelay) {
        this.state = state;
        this.handle = handle;
        this.leaseId = leaseId;
        this.refreshDelay = refreshDelay;
    }
}
