/*
 * Delivers the outcomes of one LoadSession. Success and provider failure first mark the current
 * attempt as returned, then post their work through the owner. deliverFailure takes effect only
 * once, on the state change from 1 to 2. It then closes and clears the native handle, fails the
 * load and sends an empty batch.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.internal.observability.SdkDiagnostics;

import java.util.Collections;
import java.util.List;

public final class LoadResultSink {

    public final LoadSession owner;

    public LoadResultSink(LoadSession owner) {
        this.owner = owner;
    }

    public final void deliverSuccess(List<AdEntity> result) {
        markAttemptReturned();
        owner.post(() -> LoadSession.dispatch(owner, result), result);
    }

    public final void deliverFailure(int code, String message) {
        // Only the first failure while the state is 1 proceeds; any other call is logged as
        // LOAD_LATE_RESULT and ignored.
        if (!owner.state.compareAndSet(1, 2)) {
            owner.report(SdkDiagnostics.Event.LOAD_LATE_RESULT, code);
            return;
        }
        owner.report(SdkDiagnostics.Event.LOAD_FAILURE, code);
        SchedulerNativeBridge.close(owner.nativeHandle);
        owner.nativeHandle = null;
        owner.fail(code, message, true);
        owner.sendBatch(
                3,
                Collections.emptyList(),
                new byte[0]);
    }

    public final void deliverProviderFailure(int code, String message) {
        markAttemptReturned();
        owner.post(() -> deliverFailure(code, message), Collections.emptyList());
    }

    /**
     * Runs under the recorder lock used by onProviderLoad; if no attempt is recorded for the
     * current request id, nothing changes.
     */
    private void markAttemptReturned() {
        BidSettlementReporter recorder = owner.settlement.recorder;
        long requestId = owner.requestId.get();
        synchronized (recorder) {
            AttemptRecord attempt = (AttemptRecord) recorder.pendingAttempts.get(requestId);
            if (attempt != null) {
                attempt.returned = true;
                attempt.loaded = true;
            }
        }
    }
}
