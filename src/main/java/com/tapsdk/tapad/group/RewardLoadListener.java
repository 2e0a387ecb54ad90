/*
 * Forwards the outcome of a pool's reward video load to the shell, tagged with the pool state and
 * the load token it was created with; a loaded ad goes to onProviderLoaded and an error code and
 * message go to onProviderFailed.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

/**
 * Hands the result of a pool's load back to the pool.
 */
final class RewardLoadListener implements DirichletAdNative.RewardVideoAdListener {

    final MediationAutoPoolShell shell;
    final PoolState state;
    /**
     * Passed back unchanged with either outcome, so each result names the load this listener was
     * made for.
     */
    final long loadToken;

    RewardLoadListener(MediationAutoPoolShell shell, PoolState state, long loadToken) {
        this.shell = shell;
        this.state = state;
        this.loadToken = loadToken;
    }

    @Override
    public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
        shell.onProviderLoaded(state, loadToken, ad);
    }

    @Override
    public void onError(int code, String message) {
        shell.onProviderFailed(state, loadToken, code, message);
    }
}
