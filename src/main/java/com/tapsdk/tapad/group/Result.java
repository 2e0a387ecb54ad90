/*
 * Pairs a pool object with a flag telling whether it was newly created.
 */
package com.tapsdk.tapad.group;

final class Result {

    final PoolObject object;
    final boolean created;

    Result(PoolObject object, boolean created) {
        this.object = object;
        this.created = created;
    }
}
