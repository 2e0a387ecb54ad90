/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StubSupport;

import java.util.Map;

/** An interstitial, shown over the Activity's content as a popup or full screen. */
public class UnifiedInterstitialAD {

    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final StubSupport stub = new StubSupport("interstitial");

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The listener is dropped in this stub, which shows no video and so sends no media events,
     * unlike the real SDK for video interstitials.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void loadAD() {
        StubSupport.answer(posId, listener::onNoAD, () -> {
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    /** A popup: the box centred at its own size. */
    public void show(Activity host) {
        show(host, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    }

    public void showFullScreenAD(Activity host) {
        show(host, new FrameLayout.LayoutParams(-1, -1));
    }

    private void show(Activity host, FrameLayout.LayoutParams params) {
        ViewGroup content = host.findViewById(android.R.id.content);
        content.addView(StubSupport.box(host, new FrameLayout(host), "GDT interstitial",
                listener::onADClicked, listener::onADClosed), params);
        listener.onADOpened();
        listener.onADExposure();
    }

    public void destroy() {
        stub.destroyed = true;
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
