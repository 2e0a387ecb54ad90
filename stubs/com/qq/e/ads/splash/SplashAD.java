/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StubSupport;

import java.util.Map;

public class SplashAD {

    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private final StubSupport stub = new StubSupport("splash");

    /**
     * fetchDelay is ignored here; the real SDK uses it as the fetch timeout.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void preLoad() {
    }

    public void fetchAdOnly() {
        StubSupport.answer(posId, listener::onNoAD,
                () -> listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L));
    }

    public void showAd(ViewGroup container) {
        container.addView(StubSupport.box(context, new FrameLayout(context), "GDT splash",
                listener::onADClicked, listener::onADDismissed));
        // onADTick is never sent here; the real splash ticks its countdown.
        listener.onADPresent();
        listener.onADExposure();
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
