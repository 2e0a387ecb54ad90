package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

/**
 * Loads the runtime once before the first mediation request.
 */
public final class RuntimeGate {

    private static final RuntimeGate INSTANCE = new RuntimeGate();

    public static RuntimeGate get() {
        return INSTANCE;
    }

    /** The runtime is in-process Java: it is loaded once its threads run. */
    public boolean ensureLoaded(Context appContext) {
        return DirichletRuntime.getInstance() != null;
    }
}
