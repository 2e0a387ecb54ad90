/*
 * Connects the internal ad-load callback to an interstitial listener. Failures go to
 * AdProviderLoader.reportError. A successful load wraps the first entity as a
 * DirichletInterstitialAd and passes it on.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.InterstitialAd;
import com.tapsdk.tapad.internal.AdLoadCallback;

import java.util.List;

public final class InterstitialLoadCallback implements AdLoadCallback {
    public final DirichletAdNative.InterstitialAdListener interstitialListener;

    public InterstitialLoadCallback(DirichletAdNative.InterstitialAdListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    @Override
    public final void onFailure(ClientException e) {
        AdProviderLoader.reportError(interstitialListener, e);
    }

    @Override
    public final void onSuccess(List<AdEntity> ads) {
        // Only the first entity is used and any others are ignored; an empty list makes get(0)
        // throw IndexOutOfBoundsException.
        AdEntity first = ads.get(0);
        // Any other entity type fails with IllegalArgumentException before the listener is called.
        if (!(first instanceof InterstitialAd)) {
            throw new IllegalArgumentException("unexpected mediation candidate");
        }
        interstitialListener.onInterstitialAdLoad(new DirichletInterstitialAd((InterstitialAd) first));
    }
}
