package com.tapsdk.tapad.internal.utils;

import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.group.LoadExecutors;

import java.util.concurrent.RejectedExecutionException;

/**
 * Runs work on the main thread, or a load on the load executor.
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

    /**
     * Runs the task on the load executor; false when the executor refuses it.
     */
    public static boolean tryExecute(Runnable runnable) {
        try {
            LoadExecutors.POOL.execute(runnable);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }
}
