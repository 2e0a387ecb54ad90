package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;

import org.json.JSONObject;

/**
 * Runs a bridge command on the reward bridge, on the main thread, then the acknowledgement.
 */
public final class RewardCommandCallback implements AdapterConsumer<JSONObject> {

    public final RewardAdBridge bridge;
    public final Runnable acknowledge;

    public RewardCommandCallback(RewardAdBridge bridge, Runnable acknowledge) {
        this.bridge = bridge;
        this.acknowledge = acknowledge;
    }

    @Override
    public void accept(JSONObject command) {
        bridge.runOnMainThread(() -> {
            bridge.handleCommand(command);
            if (acknowledge != null) {
                acknowledge.run();
            }
        });
    }
}
