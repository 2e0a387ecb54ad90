/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StubSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Loads express ads: each a view that renders itself. */
public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onNoAD(AdError error);
    }

    private final Context context;
    private final String posId;
    private final NativeExpressADListener listener;
    private final StubSupport stub = new StubSupport("express feed");

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        StubSupport.answer(posId, listener::onNoAD, () -> {
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                views.add(new NativeExpressADView(context, listener));
            }
            listener.onADLoaded(views);
        });
    }

    /**
     * The option is ignored here; the real SDK applies it, for example its autoplay policy, to
     * video express ads.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void sendLossNotification(Map<String, Object> params) {
        stub.loss(params);
    }
}
