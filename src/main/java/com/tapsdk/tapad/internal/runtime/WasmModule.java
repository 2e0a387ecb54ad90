package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/**
 * A runtime module that answers commands of a kind with a status and a body.
 */
public interface WasmModule {

    PoolCoreResult call(int kind, JSONObject command);
}
