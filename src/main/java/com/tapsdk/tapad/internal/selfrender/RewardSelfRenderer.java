package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;

import com.tapsdk.tapad.group.ads.RewardAdBridge;
import com.tapsdk.tapad.group.ads.RewardEventSink;

/**
 * The screen of a self-rendered reward ad. Closing it grants the request's reward first, then
 * closes, both through the bridge.
 */
public final class RewardSelfRenderer extends SelfRenderController {

    public final RewardAdBridge bridge;

    public RewardSelfRenderer(Activity activity, RewardEventSink eventSink, RewardAdBridge bridge,
                              SelfRenderConfig config) {
        super(activity, bridge.requireNativeSession(), eventSink);
        this.bridge = bridge;
    }

    @Override
    protected void onCloseClicked() {
        int amount = bridge.request == null ? 0 : bridge.request.rewardAmount;
        String name = bridge.request == null ? "" : bridge.request.rewardName;
        bridge.sendRewardEvent(true, amount, name, 0, "", "self_render", sink::onClose);
    }
}
