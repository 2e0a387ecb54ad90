package com.tapsdk.tapad.group.config;

import java.util.Collections;
import java.util.List;

/**
 * The networks whose adapters initialised in one init round (the epoch).
 */
public final class AdapterRegistry {

    public static final AdapterRegistry EMPTY = new AdapterRegistry(0L, Collections.emptyList());

    public final long epoch;
    public final List<Integer> networks;

    public AdapterRegistry(long epoch, List<Integer> networks) {
        this.epoch = epoch;
        this.networks = networks;
    }
}
