/*
 * Adapts the internal load callback to a reward video listener. A failure is passed together with
 * the listener to AdProviderLoader.reportError; a success takes the first loaded entity, which
 * must be a RewardAdBridge, wraps it in a DirichletRewardVideoAd and hands it to the listener.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.RewardAdBridge;
import com.tapsdk.tapad.internal.AdLoadCallback;

import java.util.List;

/**
 * Wraps a loaded reward video for the listener. Failures go through AdProviderLoader.reportError.
 */
public class RewardVideoLoadCallback implements AdLoadCallback {
    public final DirichletAdNative.RewardVideoAdListener rewardListener;

    public RewardVideoLoadCallback(DirichletAdNative.RewardVideoAdListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public final void onFailure(ClientException e) {
        AdProviderLoader.reportError(rewardListener, e);
    }

    @Override
    public final void onSuccess(List<AdEntity> ads) {
        // Only the first entity is used; any others are ignored, and an empty list throws
        // IndexOutOfBoundsException from get(0).
        AdEntity first = ads.get(0);
        if (!(first instanceof RewardAdBridge)) {
            // Any other entity type throws here, and the listener is never called.
            throw new IllegalArgumentException("unexpected mediation candidate");
        }
        rewardListener.onRewardVideoAdLoad(new DirichletRewardVideoAd((RewardAdBridge) first));
    }
}
