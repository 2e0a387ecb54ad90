package com.tapsdk.tapad.internal.runtime;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns the ads' notices into facts, through the telemetry hook once telemetry has started.
 */
public final class NoticeRuntime {

    private NoticeRuntime() {
    }

    /** A fact with its fields; dropped while no telemetry hook is installed. */
    public static void track(int code, Map<String, Object> params) {
        RuntimeHooks.FactHook hook = RuntimeHooks.factHook;
        if (hook != null) {
            hook.report(code, params);
        }
    }

    /**
     * A message to the ad server (op 9: a reward verification). The server is not rebuilt, so it
     * is logged.
     */
    public static boolean send(int op, JSONObject body) {
        Log.i("DirichletAD", "server op " + op + " " + body);
        return true;
    }
}
