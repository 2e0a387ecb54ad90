package com.tapsdk.tapad.group;

/**
 * Fails one app load before it reaches the sources.
 */
public final class LoadFailureReporter {

    public final LoadContext loadContext;

    public LoadFailureReporter(LoadContext loadContext) {
        this.loadContext = loadContext;
    }

    public void report(int code, String reason, Object detail) {
        loadContext.fail(code, reason, false);
    }
}
