/*
 * Writes a message to Android's log at debug level under the given tag.
 */
package com.lorradex.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
