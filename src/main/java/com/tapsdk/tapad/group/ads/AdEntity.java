package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.internal.runtime.mediation.MediationSource;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One loaded ad as mediation sees it: its identity, bid and settlement.
 */
public abstract class AdEntity {

    /** Holds the BidContext, set before the bid. */
    public final AtomicReference<Object> bidContextRef = new AtomicReference<>();
    public final AdReporter bidHooks = new AdReporter();
    public volatile boolean bidAccepted;
    public volatile SettlementResult bidPrices = SettlementResult.EMPTY;
    /** The app's request this ad was loaded for. */
    public volatile DirichletAdRequest request;
    /** The mediation source this ad was loaded from. */
    public volatile MediationSource mediationSource;
    private volatile String adTrackId = "";
    private volatile AdNetworkType networkType;

    /**
     * Takes the bid identity and gives the ad its track id. False once the ad is initialised.
     */
    public boolean initialize(String placementId, String codeId, String adnTrackId,
                              AdNetworkType networkType, int acceptedWidth, int acceptedHeight,
                              boolean initFlag, int initOption) {
        if (!adTrackId.isEmpty()) {
            return false;
        }
        this.networkType = networkType;
        this.adTrackId = UUID.randomUUID().toString();
        return true;
    }

    public String getAdTrackId() {
        return adTrackId;
    }

    public AdNetworkType getNetworkType() {
        return networkType;
    }

    public MediationSource source() {
        return mediationSource;
    }

    /** Frees what presents the ad; must not throw. */
    public void release() {
    }
}
