/*
 * Resets lastTick, then runs one tick followed by flush, drain and release. A failing tick is
 * swallowed, so the later three steps still run.
 */
package com.tapsdk.tapad.group;

import android.os.SystemClock;

public final class SchedulerWarmupTask implements Runnable {
    @Override
    public final void run() {
        SchedulerNativeBridge.lastTick = 0L;
        try {
            SchedulerNativeBridge.tick(SystemClock.uptimeMillis());
        } catch (Throwable ignored) {
        }
        SchedulerNativeBridge.flush();
        SchedulerNativeBridge.drain();
        SchedulerNativeBridge.release();
    }
}
