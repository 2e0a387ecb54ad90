package com.tapsdk.tapad.internal.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class MainThreadExecutor {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    /**
     * Posts to the main Looper; throws when the Looper refuses the post.
     */
    public static void execute(Runnable runnable) {
        if (!MAIN.post(runnable)) {
            throw new IllegalStateException("main looper refused the post");
        }
    }
}
