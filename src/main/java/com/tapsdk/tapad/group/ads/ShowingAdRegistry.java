package com.tapsdk.tapad.group.ads;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The ads on screen now.
 */
public final class ShowingAdRegistry {

    public static final ShowingAdRegistry INSTANCE = new ShowingAdRegistry();

    private final Set<AdEntity> showing = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<>()));

    /** False when the ad is already showing. */
    public boolean add(AdEntity ad) {
        return showing.add(ad);
    }

    public void remove(AdEntity ad) {
        showing.remove(ad);
    }
}
