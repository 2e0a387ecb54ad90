package com.lorradex.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The feature events sent when the server configures no whitelist.
 */
public final class EventWhitelist {

    public static final Set<String> defaultEvents = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("ad_request", "ad_show", "ad_click")));

    private EventWhitelist() {
    }
}
