/*
 * Creates one background thread with a looper on first use and hands out a Handler bound to it.
 */
package com.lorradex.report;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread reports are built and sent on.
 */
public final class MainHandler {

    private static volatile Handler handler;

    private MainHandler() {
    }

    public static Handler getHandler() {
        // Double-checked locking on the volatile field means concurrent first calls start only one
        // thread.
        if (handler == null) {
            synchronized (MainHandler.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("lorradex-report");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        return handler;
    }
}
