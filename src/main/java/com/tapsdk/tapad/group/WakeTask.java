package com.tapsdk.tapad.group;

/**
 * A pool's timer: at its time it tells the core to wake, on the runtime thread.
 */
final class WakeTask implements Runnable {

    final MediationAutoPoolShell shell;
    final PoolState state;
    final long atMs;

    WakeTask(MediationAutoPoolShell shell, PoolState state, long atMs) {
        this.shell = shell;
        this.state = state;
        this.atMs = atMs;
    }

    @Override
    public void run() {
        state.wakeTasks.remove(atMs, this);
        if (!state.closed.get()) {
            shell.sendCommand(state, 7, shell.baseJson(state), null);
        }
    }
}
