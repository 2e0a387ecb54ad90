/*
 * Holds one shared single-thread executor, so queued teardown tasks run one at a time in the order
 * they were submitted.
 */
package com.tapsdk.tapad.internal.video;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class VideoExecutors {

    /** One background thread for player teardown. */
    public static final Executor background = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "dirichlet-video"));
}
