package com.tapsdk.tapad.group;

/**
 * Shows a delivered ad through its consumer, on the main thread, while its lease is current; an
 * ad that is no longer valid or cannot show is evicted and the consumer gets 200004.
 */
final class DeliverTask implements Runnable {

    final MediationAutoPoolShell shell;
    final PoolState state;
    final long handle;
    final AdShowContext context;
    final long requestToken;
    final FailListener listener;
    final PoolObject object;
    final long leaseId;

    DeliverTask(MediationAutoPoolShell shell, PoolState state, long handle, AdShowContext context,
                long requestToken, FailListener listener, PoolObject object, long leaseId) {
        this.shell = shell;
        this.state = state;
        this.handle = handle;
        this.context = context;
        this.requestToken = requestToken;
        this.listener = listener;
        this.object = object;
        this.leaseId = leaseId;
    }

    @Override
    public void run() {
        if (!MediationAutoPoolShell.isCurrentLease(shell, context)) {
            return;
        }
        if (MediationAutoPoolShell.isAdValid(object.object)) {
            try {
                listener.showSplashAd(object.object, context);
                return;
            } catch (RuntimeException ignored) {
                // falls through to the eviction
            }
        }
        shell.sendLeaseEvent(state, handle, leaseId, "evict", false, null);
        shell.failListener(listener, 200004, "广告已失效");
    }
}
