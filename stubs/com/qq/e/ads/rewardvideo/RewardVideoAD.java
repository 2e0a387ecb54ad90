/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StubSupport;

import java.util.HashMap;
import java.util.Map;

/** A reward video, shown over the Activity's content; closing it grants the reward first. */
public class RewardVideoAD {

    private final String posId;
    private final RewardVideoADListener listener;
    private final StubSupport stub = new StubSupport("reward");
    private ServerSideVerificationOptions options;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        StubSupport.answer(posId, listener::onError, () -> {
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(StubSupport.box(activity, new FrameLayout(activity), "GDT reward", listener::onADClick, () -> {
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", stub.requestId);
            // Only the user id reaches the reward map; the custom data goes nowhere in this stub,
            // unlike the real SDK, which passes both on to the verification server.
            reward.put("userId", options == null ? "" : options.userId);
            listener.onReward(reward);
            listener.onADClose();
        }));
        listener.onADShow();
        listener.onADExpose();
    }

    public boolean isValid() {
        return !stub.destroyed;
    }

    public int getECPM() {
        return stub.ecpm;
    }

    public Map<String, Object> getExtraInfo() {
        return stub.extraInfo();
    }

    public void sendWinNotification(Map<String, Object> params) {
        stub.win(params);
    }

    public void sendLossNotification(Map<String, Object> params) {
        stub.loss(params);
    }
}
