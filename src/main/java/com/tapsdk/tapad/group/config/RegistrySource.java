package com.tapsdk.tapad.group.config;

/**
 * A published registry with its stamp.
 */
public final class RegistrySource {

    public final RegistryStamp stamp;
    public final AdapterRegistry registry;

    public RegistrySource(RegistryStamp stamp, AdapterRegistry registry) {
        this.stamp = stamp;
        this.registry = registry;
    }

    /**
     * A stamp is valid for the registry of its own init round.
     */
    public boolean isValid(RegistryStamp stamp) {
        return stamp.epoch == registry.epoch;
    }
}
