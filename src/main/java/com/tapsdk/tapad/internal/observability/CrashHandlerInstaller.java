package com.tapsdk.tapad.internal.observability;

/**
 * Puts the crash listener in front of the process's uncaught-exception handler, once.
 */
public final class CrashHandlerInstaller {

    public static final Object LOCK = new Object();
    public static boolean installed;

    private CrashHandlerInstaller() {
    }

    /** The listener hears the crash first; the previous handler then handles it. */
    public static Thread.UncaughtExceptionHandler wrap(Thread.UncaughtExceptionHandler previous,
                                                       CrashListener listener) {
        return (thread, error) -> {
            try {
                listener.onCrash(error);
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        };
    }
}
