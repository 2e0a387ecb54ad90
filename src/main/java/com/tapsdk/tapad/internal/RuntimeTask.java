package com.tapsdk.tapad.internal;

import android.util.Log;

/**
 * One job on the runtime thread; a failing job does not stop the thread.
 */
public final class RuntimeTask implements Runnable {

    public final Runnable task;

    public RuntimeTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable e) {
            Log.e("DirichletAD", "runtime task failed", e);
        }
    }
}
