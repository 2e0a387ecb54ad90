/*
 * Writes one Android info log line, tagged DirichletAD, for each init or load milestone, carrying
 * the event name and its id, kind, elapsed and timeout milliseconds and code as key=value pairs.
 */
package com.tapsdk.tapad.internal.observability;

import android.util.Log;

/**
 * Diagnostics of init and load results, written to the Android log.
 */
public final class SdkDiagnostics {

    public enum Event {
        INIT_START,
        INIT_TIMEOUT,
        INIT_FAILURE,
        INIT_SUCCESS,
        INIT_LATE_RESULT,
        LOAD_LATE_RESULT,
        LOAD_FAILURE
    }

    private SdkDiagnostics() {
    }

    public static void emit(Event event, long id, int kind, long elapsedMs, long timeoutMs, int code) {
        Log.i("DirichletAD", "diagnostic " + event + " id=" + id + " kind=" + kind
                + " elapsed_ms=" + elapsedMs + " timeout_ms=" + timeoutMs + " code=" + code);
    }
}
