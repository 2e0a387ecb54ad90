/*
 * Carries one marker's flags, track id and session id. start, mark and finish only write an info
 * log line tagged DirichletAD that names the track id.
 */
package com.tapsdk.tapad.internal.ionia;

import android.util.Log;

/**
 * The marker of one shown reward ad: started, marked (1 = click) and finished.
 */
public final class IoniaSession {

    public final long flags;
    public final String trackId;
    public final String sessionId;

    public IoniaSession(long flags, String trackId, String sessionId) {
        this.flags = flags;
        this.trackId = trackId;
        this.sessionId = sessionId;
    }

    public void start() {
        Log.i("DirichletAD", "ionia start " + trackId);
    }

    /**
     * The log line shows kind before the track id.
     */
    public void mark(int kind) {
        Log.i("DirichletAD", "ionia mark " + kind + " " + trackId);
    }

    public void finish() {
        Log.i("DirichletAD", "ionia finish " + trackId);
    }
}
