package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

public final class MediationPoolCoreBridge {

    private MediationPoolCoreBridge() {
    }

    /**
     * Never null: a missing core or one that throws gives a failed result.
     */
    public static PoolCoreResult invoke(WasmModule core, JSONObject command, int kind) {
        if (core == null) {
            return new PoolCoreResult(-1, null);
        }
        try {
            PoolCoreResult result = core.call(kind, command);
            return result == null ? new PoolCoreResult(-1, null) : result;
        } catch (Throwable e) {
            return new PoolCoreResult(-1, null);
        }
    }
}
