/*
 * An immutable status and optional JSON body for a runtime result.
 */
package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

public final class RuntimeResult {

    public final int status;
    public final JSONObject body;

    public RuntimeResult(int status) {
        this(status, null);
    }

    public RuntimeResult(int status, JSONObject body) {
        this.status = status;
        this.body = body;
    }

    /**
     * Success needs both a positive status and a body, so new RuntimeResult(1) with no body is not
     * a success.
     */
    public boolean isSuccess() {
        return status > 0 && body != null;
    }
}
