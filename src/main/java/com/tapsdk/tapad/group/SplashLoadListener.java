/*
 * Forwards the outcome of a pool's splash load, either the loaded ad or an error code and message,
 * to the shell along with the pool state and load token.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.DirichletSplashAd;

/**
 * Hands the result of a pool's load back to the pool.
 */
final class SplashLoadListener implements DirichletAdNative.SplashAdListener {

    final MediationAutoPoolShell shell;
    final PoolState state;
    /**
     * Echoed back with either outcome to tie the result to this load.
     */
    final long loadToken;

    SplashLoadListener(MediationAutoPoolShell shell, PoolState state, long loadToken) {
        this.shell = shell;
        this.state = state;
        this.loadToken = loadToken;
    }

    @Override
    public void onSplashAdLoad(DirichletSplashAd ad) {
        shell.onProviderLoaded(state, loadToken, ad);
    }

    @Override
    public void onError(int code, String message) {
        shell.onProviderFailed(state, loadToken, code, message);
    }
}
