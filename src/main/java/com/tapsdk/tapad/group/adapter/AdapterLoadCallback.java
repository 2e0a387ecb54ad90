package com.tapsdk.tapad.group.adapter;

import java.util.List;
import java.util.Map;

/**
 * What a loader reports: exactly one of onSuccess (an empty list means no ads) and onFailure.
 */
public interface AdapterLoadCallback<T extends AdapterAdSession> {

    void onSuccess(List<T> sessions);

    void onFailure(int code, String message);

    /**
     * Asks the host to start a provider load; onNoFill receives the no-fill notice later. A host
     * without this hook loads directly.
     */
    default void onProviderLoad(Runnable start, AdapterConsumer<Map<String, Object>> onNoFill) {
        start.run();
    }
}
