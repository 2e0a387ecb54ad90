/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StubSupport;

import java.util.Map;

/** A banner: the view itself, showing the ad once loaded. */
public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private final UnifiedBannerADListener listener;
    private final StubSupport stub = new StubSupport("banner");

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Does nothing here, so this banner never refreshes, whereas the real SDK rotates ads on its
     * own at this interval in seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        StubSupport.answer(posId, listener::onNoAD, () -> {
            StubSupport.box(getContext(), this, "GDT banner", listener::onADClicked, listener::onADClosed);
            StubSupport.whenShown(this, listener::onADExposure);
            listener.onADReceive();
        });
    }

    public void destroy() {
        stub.destroyed = true;
        removeAllViews();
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
