package com.tapsdk.tapad.group;

/**
 * The reward load callback of the auto pool.
 */
final class RewardLoadCallback extends RewardVideoLoadCallback {

    RewardLoadCallback(RewardLoadListener listener) {
        super(listener);
    }
}
