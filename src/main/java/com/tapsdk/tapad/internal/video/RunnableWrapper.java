package com.tapsdk.tapad.internal.video;

/**
 * Runs a task and swallows what it throws, so one failed teardown cannot stop the thread.
 */
public final class RunnableWrapper implements Runnable {

    private final Runnable task;

    public RunnableWrapper(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable ignored) {
        }
    }
}
