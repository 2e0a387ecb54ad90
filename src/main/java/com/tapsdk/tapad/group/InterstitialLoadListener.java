/*
 * Routes an interstitial load back into the pool shell, passing the pool state and load token this
 * listener was built with, together with either the loaded ad or the error code and message.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;

/**
 * Hands the result of a pool's load back to the pool.
 */
final class InterstitialLoadListener implements DirichletAdNative.InterstitialAdListener {

    final MediationAutoPoolShell shell;
    final PoolState state;
    final long loadToken;

    InterstitialLoadListener(MediationAutoPoolShell shell, PoolState state, long loadToken) {
        this.shell = shell;
        this.state = state;
        this.loadToken = loadToken;
    }

    @Override
    public void onInterstitialAdLoad(DirichletInterstitialAd ad) {
        shell.onProviderLoaded(state, loadToken, ad);
    }

    @Override
    public void onError(int code, String message) {
        shell.onProviderFailed(state, loadToken, code, message);
    }
}
