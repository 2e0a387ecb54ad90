/*
 * Connects the internal ad-load callback to a splash listener. Failures go to
 * AdProviderLoader.reportError. A successful load wraps the first entity as a DirichletSplashAd.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.ads.SplashAd;
import com.tapsdk.tapad.internal.AdLoadCallback;

import java.util.List;

public final class SplashLoadCallback implements AdLoadCallback {
    public final DirichletAdNative.SplashAdListener splashListener;

    public SplashLoadCallback(DirichletAdNative.SplashAdListener splashListener) {
        this.splashListener = splashListener;
    }

    @Override
    public final void onFailure(ClientException e) {
        AdProviderLoader.reportError(splashListener, e);
    }

    @Override
    public final void onSuccess(List<AdEntity> ads) {
        // Only the first entity is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        AdEntity first = ads.get(0);
        // Any other entity type fails with IllegalArgumentException before the listener is called.
        if (!(first instanceof SplashAd)) {
            throw new IllegalArgumentException("unexpected mediation candidate");
        }
        splashListener.onSplashAdLoad(new DirichletSplashAd((SplashAd) first));
    }
}
