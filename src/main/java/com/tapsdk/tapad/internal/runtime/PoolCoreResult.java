package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/**
 * A module's answer: a status above 0 with its body, or a failure.
 */
public final class PoolCoreResult {

    public final int status;
    public final JSONObject body;

    public PoolCoreResult(int status, JSONObject body) {
        this.status = status;
        this.body = body;
    }
}
