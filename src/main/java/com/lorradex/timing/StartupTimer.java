package com.lorradex.timing;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

/**
 * When the library started, and how long the app took to get there.
 */
public final class StartupTimer {

    private static final StartupTimer INSTANCE = new StartupTimer();

    private volatile long sdkInitTimestamp;
    private volatile long coldStartupTime;

    public static StartupTimer getInstance() {
        return INSTANCE;
    }

    /** Called once the library starts. */
    public void markSdkInit() {
        sdkInitTimestamp = System.currentTimeMillis();
        // The process start time is known from Android 7 (24) on; before it, 0.
        coldStartupTime = Build.VERSION.SDK_INT < 24 ? 0L
                : Math.max(0L, SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
    }

    /** Milliseconds from the library's start to the show. */
    public long getShowDuration(long showTime) {
        return sdkInitTimestamp == 0L ? 0L : Math.max(0L, showTime - sdkInitTimestamp);
    }

    public long getSdkInitTimestamp() {
        return sdkInitTimestamp;
    }

    public long getColdStartupTime() {
        return coldStartupTime;
    }
}
