package com.tapsdk.tapad.internal.observability;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * A built fact: its event hash, fields and the events that go out with it.
 */
public final class FactEvent {

    public final String hash;
    public final HashMap<String, Object> fields;
    public final JSONArray events;

    public FactEvent(String hash, HashMap<String, Object> fields, JSONArray events) {
        this.hash = hash;
        this.fields = fields;
        this.events = events;
    }
}
