package com.tapsdk.tapad.group;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/**
 * The scheduler, in plain Java where the product had a native one: tasks run on the runtime
 * thread at their time.
 */
public final class SchedulerNativeBridge {

    public static volatile long lastTick;

    private SchedulerNativeBridge() {
    }

    public static void tick(long uptimeMs) {
        lastTick = uptimeMs;
    }

    public static void flush() {
    }

    public static void drain() {
    }

    public static void release() {
    }

    /** A session's native handle; the Java scheduler keeps none. */
    public static void close(Object handle) {
    }

    /** The task as its token, or null when refused. */
    public static Object postAtTime(Runnable task, long uptimeMs) {
        return DirichletRuntime.getInstance().postAtTime(task, uptimeMs) ? task : null;
    }

    public static void cancel(Runnable task) {
        DirichletRuntime.getInstance().cancel(task);
    }
}
