/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StubSupport;

import java.util.Map;

/** One express ad: the view the app shows once it rendered. */
public class NativeExpressADView extends FrameLayout {

    private final NativeExpressAD.NativeExpressADListener listener;
    private final StubSupport stub = new StubSupport("express feed");

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Always reports success at once, so onRenderFail is never called here, whereas the real SDK
     * can report a failed render.
     */
    public void render() {
        StubSupport.box(getContext(), this, "GDT express feed", () -> listener.onADClicked(this),
                () -> listener.onADClosed(this));
        StubSupport.whenShown(this, () -> listener.onADExposure(this));
        listener.onRenderSuccess(this);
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
