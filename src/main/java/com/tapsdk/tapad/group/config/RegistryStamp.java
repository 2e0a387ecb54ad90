package com.tapsdk.tapad.group.config;

/**
 * Marks the init round a registry was published for.
 */
public final class RegistryStamp {

    public final long epoch;

    public RegistryStamp(long epoch) {
        this.epoch = epoch;
    }
}
