/*
 * Logs an error at error level under one fixed tag, with the caller's tag, optional detail text
 * and throwable, and swallows any failure of the logging itself.
 */
package com.lorradex.monitor;

import android.util.Log;

/**
 * Records the library's internal errors; never throws.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String tag, String extra, Throwable th) {
        try {
            Log.e("Lorradex", tag + (extra == null ? "" : " " + extra), th);
        } catch (Throwable ignored) {
        }
    }
}
