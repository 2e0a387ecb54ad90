package com.tapsdk.tapad.group.adapter;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdapterAdMetadata {

    private AdapterAdMetadata() {
    }

    /**
     * The provider's request_id as adn_track_id and the whole map, as JSON text, as
     * adn_extra_info. Null or empty input gives an empty map.
     */
    public static Map<String, Object> fromProvider(Map<String, ?> providerInfo) {
        if (providerInfo == null || providerInfo.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Object> metadata = new HashMap<>();
        Object requestId = providerInfo.get("request_id");
        if (requestId != null) {
            metadata.put("adn_track_id", String.valueOf(requestId));
        }
        metadata.put("adn_extra_info", new JSONObject(new HashMap<>(providerInfo)).toString());
        return metadata;
    }
}
