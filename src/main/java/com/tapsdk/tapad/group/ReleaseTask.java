package com.tapsdk.tapad.group;

/**
 * Destroys a pool's ad on the main thread.
 */
class ReleaseTask implements Runnable {

    final PoolObject object;

    ReleaseTask(PoolObject object) {
        this.object = object;
    }

    @Override
    public void run() {
        MediationAutoPoolShell.destroyAd(object.object);
    }
}
