/*
 * Connects the internal ad-load callback to a banner listener. Failures go to
 * AdProviderLoader.reportError. A successful load wraps the first entity as a DirichletBannerAd
 * and passes it to the listener.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.BannerAd;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.internal.AdLoadCallback;

import java.util.List;

public final class BannerLoadCallback implements AdLoadCallback {
    public final DirichletAdNative.BannerAdListener bannerListener;

    public BannerLoadCallback(DirichletAdNative.BannerAdListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    public final void onFailure(ClientException e) {
        AdProviderLoader.reportError(bannerListener, e);
    }

    @Override
    public final void onSuccess(List<AdEntity> ads) {
        // Only the first entity is used and any others are ignored; an empty list makes get(0)
        // throw IndexOutOfBoundsException.
        AdEntity first = ads.get(0);
        // A first entity that is not a BannerAd fails with IllegalArgumentException and never
        // reaches the listener.
        if (!(first instanceof BannerAd)) {
            throw new IllegalArgumentException("unexpected mediation candidate");
        }
        bannerListener.onBannerAdLoad(new DirichletBannerAd((BannerAd) first));
    }
}
