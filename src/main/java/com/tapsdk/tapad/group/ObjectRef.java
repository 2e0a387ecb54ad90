package com.tapsdk.tapad.group;

import java.lang.ref.WeakReference;

/**
 * A provider ad seen before, and the handle it had.
 */
final class ObjectRef {

    final long id;
    final WeakReference<Object> reference;

    ObjectRef(long id, Object object) {
        this.id = id;
        this.reference = new WeakReference<>(object);
    }
}
