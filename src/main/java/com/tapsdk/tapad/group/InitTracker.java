/*
 * Wraps an init listener so that exactly one outcome reaches it: success, failure or timeout. The
 * completed flag lets the first outcome through and turns later ones into diagnostics. The timeout
 * is posted on the held Handler and removed when the tracker completes. Each diagnostic event
 * carries this tracker's id and the time elapsed since it was constructed.
 */
package com.tapsdk.tapad.group;

import android.os.SystemClock;

import com.tapsdk.tapad.internal.observability.SdkDiagnostics;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class InitTracker implements DirichletSdk.InitListener {

    /**
     * Shared by all trackers, so each instance gets the next id, starting at 1.
     */
    public static final AtomicLong idCounter = new AtomicLong();

    public final AtomicBoolean completed = new AtomicBoolean();
    public final long initId = idCounter.incrementAndGet();
    /**
     * A single Runnable instance is kept so that removeCallbacks matches the one passed to
     * postDelayed.
     */
    public final Runnable timeoutTask = this::onTimeout;
    public final DirichletSdk.InitListener listener;
    public final long timeoutMs;
    public final HandlerHolder handlerHolder;
    public final long startTime;

    public InitTracker(DirichletSdk.InitListener listener, long timeoutMs, HandlerHolder handlerHolder) {
        this.listener = listener;
        this.timeoutMs = timeoutMs;
        this.handlerHolder = handlerHolder;
        this.startTime = SystemClock.elapsedRealtime();
        SdkDiagnostics.emit(SdkDiagnostics.Event.INIT_START, initId, 0,
                SystemClock.elapsedRealtime() - startTime, timeoutMs, 0);
        // A timeout of zero or less posts nothing, and the tracker then waits only for the
        // listener calls.
        if (timeoutMs > 0L) {
            handlerHolder.handler.postDelayed(timeoutTask, timeoutMs);
        }
    }

    public final void onTimeout() {
        complete(false, -9670, "initialize timed out", SdkDiagnostics.Event.INIT_TIMEOUT);
    }

    @Override
    public final void onInitFail(int code, String message) {
        complete(false, code, message, SdkDiagnostics.Event.INIT_FAILURE);
    }

    @Override
    public final void onInitSuccess() {
        complete(true, 0, "", SdkDiagnostics.Event.INIT_SUCCESS);
    }

    public final void complete(
            boolean success, int code, String message, SdkDiagnostics.Event event) {
        if (!completed.compareAndSet(false, true)) {
            // A timeout that fires after completion is dropped silently; any other late result
            // emits INIT_LATE_RESULT with its code.
            if (event != SdkDiagnostics.Event.INIT_TIMEOUT) {
                SdkDiagnostics.emit(
                        SdkDiagnostics.Event.INIT_LATE_RESULT,
                        initId,
                        0,
                        SystemClock.elapsedRealtime() - startTime,
                        timeoutMs,
                        code);
            }
            return;
        }
        handlerHolder.handler.removeCallbacks(timeoutTask);
        SdkDiagnostics.emit(
                event,
                initId,
                0,
                SystemClock.elapsedRealtime() - startTime,
                timeoutMs,
                code);
        // A null listener is allowed; diagnostics are still emitted.
        DirichletSdk.InitListener target = listener;
        if (target != null) {
            if (success) {
                target.onInitSuccess();
            } else {
                target.onInitFail(code, message);
            }
        }
    }
}
