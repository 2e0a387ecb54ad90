/*
 * Immutable record pairing a SettlementCandidate with its mediation source and two time values,
 * timestampMs and elapsedMs, fixed at construction.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.internal.runtime.mediation.MediationSource;

public final class SettlementRecord {

    public final MediationSource mediationSource;
    public final long timestampMs;
    public final long elapsedMs;
    public final SettlementCandidate candidate;

    public SettlementRecord(
            MediationSource mediationSource,
            long timestampMs,
            long elapsedMs,
            SettlementCandidate candidate) {
        this.mediationSource = mediationSource;
        this.timestampMs = timestampMs;
        this.elapsedMs = elapsedMs;
        this.candidate = candidate;
    }
}
