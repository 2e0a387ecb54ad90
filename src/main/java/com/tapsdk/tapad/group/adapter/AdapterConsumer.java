package com.tapsdk.tapad.group.adapter;

/**
 * A one-argument callback (java.util.function.Consumer is not on every supported API level).
 */
public interface AdapterConsumer<T> {

    void accept(T value);
}
