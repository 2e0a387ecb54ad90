package com.lorradex.timing;

import android.os.SystemClock;

/**
 * The app's use time: this session's and that of earlier sessions.
 */
public final class SessionTimer {

    private static volatile long startSession = System.currentTimeMillis();
    private static volatile long startUptime = SystemClock.elapsedRealtime();
    /** Use time of earlier sessions, in ms. */
    public static volatile long priorDuration;

    private SessionTimer() {
    }

    /** The session starts with the library. */
    public static void start() {
        startSession = System.currentTimeMillis();
        startUptime = SystemClock.elapsedRealtime();
    }

    public static long getUseDuration() {
        return SystemClock.elapsedRealtime() - startUptime;
    }

    public static long getPriorDuration() {
        return priorDuration;
    }

    public static long getStartSession() {
        return startSession;
    }
}
