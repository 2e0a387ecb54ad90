/*
 * An immutable pair of a runtime op's result code and its JSON body.
 */
package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

public final class RuntimeResponse {

    public final int code;
    public final JSONObject body;

    public RuntimeResponse(int code, JSONObject body) {
        this.code = code;
        this.body = body;
    }
}
