/*
 * Another ReleaseTask over one pool object; it adds nothing to ReleaseTask.
 */
package com.tapsdk.tapad.group;

final class DestroyTask extends ReleaseTask {

    DestroyTask(PoolObject object) {
        super(object);
    }
}
