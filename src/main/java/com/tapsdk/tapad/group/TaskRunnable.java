/*
 * Runnable that calls start() on the given LoadSession when run.
 */
package com.tapsdk.tapad.group;

public final class TaskRunnable implements Runnable {

    public final LoadSession target;

    public TaskRunnable(LoadSession session) {
        this.target = session;
    }

    @Override
    public final void run() {
        target.start();
    }
}
