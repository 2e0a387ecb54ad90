package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;

/**
 * Event sink of a Core-hosted interstitial session; reports the session's media duration.
 */
public final class InterstitialDurationTracker extends DurationBase {
    public final InterstitialAd owner;
    public AdapterNativeFullscreenBinding binding;

    public InterstitialDurationTracker(InterstitialAd newAd) {
        this.owner = newAd;
    }

    /**
     * Throws IllegalStateException for an owner without a native session. The owner installs this
     * sink only for native sessions.
     */
    @Override
    public final long getDurationMillis() {
        return InterstitialAd.nativeSessionOf(owner).getDurationMillis();
    }
}
