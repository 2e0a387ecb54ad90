/*
 * Holds three static callback slots for the runtime's telemetry: named events, numeric-code facts
 * and raw JSON events. Each slot is null until something assigns it.
 */
package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

import java.util.Map;

/**
 * Where the runtime's telemetry goes; installed by the telemetry dispatcher.
 */
public final class RuntimeHooks {

    public interface EventHook {
        void report(String event, Map<String, Object> fields);
    }

    public interface FactHook {
        void report(int code, Map<String, Object> fields);
    }

    public interface RawEventHook {
        boolean dispatch(JSONObject event);
    }

    /**
     * These fields are volatile so that a hook installed on one thread is seen by readers on other
     * threads.
     */
    public static volatile EventHook eventHook;
    public static volatile FactHook factHook;
    public static volatile RawEventHook rawEventHook;

    private RuntimeHooks() {
    }
}
