/*
 * A ReleaseTask over one pool object, with no behaviour of its own.
 */
package com.tapsdk.tapad.group;

final class ClosePoolDestroyTask extends ReleaseTask {

    ClosePoolDestroyTask(PoolObject object) {
        super(object);
    }
}
