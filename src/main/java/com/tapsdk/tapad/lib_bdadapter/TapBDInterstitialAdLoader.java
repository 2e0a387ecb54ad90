/*
 * Loads an interstitial ad through the mobads SDK for the adapter layer. load rejects calls made
 * before the SDK is initialised or without an Activity. It sends self-rendered requests to
 * TapBDNativeLoader, with TapBDNativeFullscreenSession as the session factory, and otherwise
 * builds an ExpressInterstitialAd. Its listener reports exactly one load outcome to the callback,
 * either success with a single TapBDInterstitialSession or failure, guarded by an AtomicBoolean.
 * Later click, close, exposure and failure events are forwarded to that session once it exists.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 百度插屏（模板插屏）广告加载适配器。
 *
 */
public final class TapBDInterstitialAdLoader implements AdapterInterstitialLoader {

    @Override
    public void load(final Context context,
                     final AdapterInterstitialLoadRequest request,
                     final AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // Both precondition failures report code 9999 and return before any ad object is created.
        if (!TapBDManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }
        // The Activity check guards the cast below, because ExpressInterstitialAd is constructed
        // with an Activity.
        if (!(context instanceof Activity)) {
            callback.onFailure(9999, "context必须是Activity");
            return;
        }
        if (request.isSelfRendered()) {
            // 使用原生广告数据自渲染插屏
            TapBDNativeLoader.load(context,
                    request.getCommon(),
                    request.getCommon().getAcceptedWidthPx(),
                    request.getCommon().getAcceptedHeightPx(),
                    request.getTimeoutMillis(),
                    TapBDNativeFullscreenSession::new,
                    callback);
            return;
        }
        final Activity activity = (Activity) context;
        final String cachePlacementId = request.getCommon().getPlacementId();
        loadExpress(activity, cachePlacementId, callback);
    }

    // ================================================================
    // 模板插屏
    // ================================================================
    private void loadExpress(Activity activity,
                             String cachePlacementId,
                             AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // Single-element arrays let the anonymous listener read the ad and the session, which are
        // assigned only after the listener exists.
        final ExpressInterstitialAd[] kRef = new ExpressInterstitialAd[1];
        final TapBDInterstitialSession[] sessionRef = new TapBDInterstitialSession[1];
        // Whichever of onADLoaded or notifyLoadFailure claims this flag first decides the outcome,
        // so the callback gets exactly one of onSuccess or onFailure.
        final AtomicBoolean loadCallbackSent = new AtomicBoolean(false);

        final ExpressInterstitialListener l = new ExpressInterstitialListener() {

            // 缓存广告素材加载成功
            @Override
            public void onAdCacheSuccess() {
            }

            // 缓存广告素材加载失败
            @Override
            public void onAdCacheFailed() {
            }

            // 广告加载完毕 —— 对应 success
            @Override
            public void onADLoaded() {
                ExpressInterstitialAd ad = kRef[0];
                // If the ad reference is not yet set, the event is dropped without claiming the
                // load flag, so a later failure can still fail the load.
                if (ad == null) return;
                // A repeated onADLoaded, or one arriving after a failure was reported, finds the
                // flag already set and creates no second session.
                if (sessionRef[0] == null && loadCallbackSent.compareAndSet(false, true)) {
                    sessionRef[0] = new TapBDInterstitialSession(ad);
                    callback.onSuccess(Collections.singletonList(sessionRef[0]));
                }
            }

            // 第三方广告落地页关闭 —— 暂无对应 callback
            @Override
            public void onLpClosed() {
            }

            // 广告被点击 —— 对应 onClick
            @Override
            public void onAdClick() {
                // Click, close and exposure events that arrive before a session exists are
                // ignored.
                TapBDInterstitialSession session = sessionRef[0];
                if (session != null) session.onClick();
            }

            // 广告关闭 —— 对应 onClose
            @Override
            public void onAdClose() {
                TapBDInterstitialSession session = sessionRef[0];
                if (session != null) session.onClose();
            }

            // 广告加载失败 —— 对应 failure
            @Override
            public void onAdFailed(int errorCode, String msg) {
                notifyLoadFailure(errorCode, msg);
            }

            // 无广告填充，加载失败 —— 对应 failure
            @Override
            public void onNoAd(int errorCode, String msg) {
                notifyLoadFailure(errorCode, msg);
            }

            // 广告展现 —— 对应 onShow
            @Override
            public void onADExposed() {
                TapBDInterstitialSession session = sessionRef[0];
                if (session != null) session.onShow();
            }

            // 广告展现失败 —— 对应 onRenderFailure
            @Override
            public void onADExposureFailed() {
                TapBDInterstitialSession session = sessionRef[0];
                // An exposure failure never fails the load; it goes to the session as a render
                // failure with a fixed code and message.
                if (session != null) session.onRenderFailure(3040001, "百度插屏广告曝光失败");
            }

            private void notifyLoadFailure(int errorCode, String msg) {
                // A null SDK message is replaced by a default text, so the callback always
                // receives a message.
                String errMsg = msg != null ? msg : "百度模板插屏广告加载失败";
                // Before any outcome is sent, a failure destroys the ad and fails the load.
                // Afterwards, for example onNoAd after onADLoaded, it becomes a render failure on
                // the session, or is dropped if no session exists.
                if (loadCallbackSent.compareAndSet(false, true)) {
                    TapBDInterstitialSession.destroyProvider(kRef[0]);
                    callback.onFailure(errorCode, errMsg);
                } else {
                    TapBDInterstitialSession session = sessionRef[0];
                    if (session != null) {
                        session.onRenderFailure(errorCode, errMsg);
                    }
                }
            }
        };

        // The listener is attached before load is called, so no load event can arrive without a
        // listener in place.
        kRef[0] = new ExpressInterstitialAd(activity, cachePlacementId);
        kRef[0].setLoadListener(l);
        kRef[0].load();
    }

}
