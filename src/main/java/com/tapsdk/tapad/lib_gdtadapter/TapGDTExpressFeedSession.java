/*
 * Wraps one loaded template feed ad view and the ad object that loaded it as a session. render
 * applies an autoplay policy to the ad object and then renders the view. The provider bridge
 * forwards render, show, click and close events through the package-private on* methods to
 * whichever sink was last set, and drops them when no sink is set. destroy runs only once, and
 * price, metadata and win/loss notices all read from or go to the same view.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 优量汇原生模板信息流广告 session 封装。
 *
 * <p>内部持有 {@link NativeExpressADView}，render 时设置视频自动播放策略后渲染。
 */
final class TapGDTExpressFeedSession implements AdapterExpressFeedSession {

    private final NativeExpressAD nativeExpressAd;
    private final NativeExpressADView view;
    private final Runnable onDestroy;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Volatile and possibly null; each forwarder copies it into a local first, so a concurrent
     * setEventSink(null) between the null check and the call cannot cause a null dereference.
     */
    private volatile AdapterAdEventSink eventSink;

    TapGDTExpressFeedSession(NativeExpressAD nativeExpressAd, NativeExpressADView view,
                              Runnable onDestroy) {
        this.nativeExpressAd = nativeExpressAd;
        this.view = view;
        this.onDestroy = onDestroy;
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        this.eventSink = sink;
    }

    /**
     * 按渲染参数决定视频自动播放策略（1 = 总是自动播放，0 = 否），再触发渲染。
     */
    @Override
    public void render(AdapterExpressFeedRenderOptions options) {
        // The policy is set on the ad object, not on the view, before view.render() is called; for
        // example isAutoPlayAlways() true gives policy 1 and false gives 0.
        int policy = options.isAutoPlayAlways() ? 1 : 0;
        nativeExpressAd.setVideoOption(new VideoOption
                .Builder()
                .setAutoPlayPolicy(policy)
                .build());

        view.render();
    }

    /** 渲染回调入口（由 provider 桥接） */
    void onRenderFailure() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            // Reports code -1 with an empty message because this path receives no provider error
            // detail.
            sink.onRenderFailure(view, -1, "");
        }
    }

    void onRenderSuccess() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            // No measured size is reported here; pass 0,0.
            sink.onRenderSuccess(view, 0f, 0f);
        }
    }

    void onShow() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            sink.onShow(view);
        }
    }

    void onClick() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            sink.onClick(view);
        }
    }

    void onClose() {
        AdapterAdEventSink sink = eventSink;
        if (sink != null) {
            sink.onClose();
        }
    }

    @Override
    public void destroy() {
        // compareAndSet lets only the first caller through, so onDestroy runs once even when
        // destroy is called repeatedly or from several threads; onDestroy runs before the view is
        // released.
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        onDestroy.run();
        view.destroy();
    }

    @Override
    public boolean isValid() {
        // Once destroyed this is false whatever the view itself reports.
        return !destroyed.get() && view.isValid();
    }

    @Override
    public long getPrice() {
        return view.getECPM();
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(view.getExtraInfo());
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        // Builds the win map from the two prices, passes it through ProviderNoticeTrace.record,
        // and hands the returned map to the view.
        view.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(highestLosingPrice, winningPrice)));
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        view.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder)));
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder, String providerSource) {
        view.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder, providerSource)));
    }

}
