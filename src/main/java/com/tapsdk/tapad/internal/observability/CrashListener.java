/*
 * Callback that receives the throwable of an uncaught crash.
 */
package com.tapsdk.tapad.internal.observability;

public interface CrashListener {

    void onCrash(Throwable error);
}
