package com.tapsdk.tapad.group;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The executor that app load calls and adapter loads run on; bounded, so a flood is refused.
 */
public final class LoadExecutors {

    public static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(
            2, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(64),
            runnable -> new Thread(runnable, "dirichlet-load"));

    private LoadExecutors() {
    }
}
