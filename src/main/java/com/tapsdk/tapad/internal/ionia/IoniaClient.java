package com.tapsdk.tapad.internal.ionia;

public final class IoniaClient {

    public static final IoniaClient INSTANCE = new IoniaClient();

    volatile boolean started;

    /** Starts once; later calls do nothing. */
    public void ensureStarted() {
        started = true;
    }
}
