package com.lorradex.core;

import java.util.concurrent.atomic.AtomicBoolean;

public final class StartState {

    /** True while this process is in its cold start. */
    public static final AtomicBoolean coldStart = new AtomicBoolean(true);

    private StartState() {
    }
}
