/*
 * Loads interstitial ads after checking the shared init flag, in one of two ways. A self-rendered
 * request builds a native unified ad and wraps its first item in a fullscreen native session. A
 * hosted request needs an Activity and builds a unified interstitial whose listener creates one
 * TapGDTInterstitialSession, then forwards exposure, click, close and render events to it. The
 * request's presentation style picks the regular or full-screen load and, through the session, the
 * matching show call. Both paths start loading through GDTLoadInvocation.run together with the
 * ad's loss-notification method.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoader;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;

import java.util.Collections;
import java.util.List;

/**
 * 优量汇插屏广告
 */
public final class TapGDTInterstitialAdLoader implements AdapterInterstitialLoader {

    /**
     * Error code reported when a self-rendered load returns no usable item.
     */
    private static final int ERROR_CREATIVE_TYPE_UNSUPPORTED = 10003;

    @Override
    public void load(Context context, AdapterInterstitialLoadRequest request,
                     AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // Fails with 9999 until TapGDTManagerHolder has recorded a successful SDK start.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "gdt sdk not init");
            return;
        }
        // Checked before the Activity test, so self-rendered requests accept any Context.
        if (request.isSelfRendered()) {
            loadSelfRendered(context, request, callback);
            return;
        }
        if (!(context instanceof Activity)) {
            callback.onFailure(9999, "context must be Activity");
            return;
        }
        loadHosted((Activity) context, request, callback);
    }

    private static void loadHosted(Activity activity,
                                    AdapterInterstitialLoadRequest request,
                                    AdapterLoadCallback<AdapterInterstitialSession> callback) {
        // One-element arrays let the anonymous listener reach the ad and the session, which are
        // not yet assigned when the listener is constructed; providerRef is filled right after the
        // constructor returns and before loading starts.
        final UnifiedInterstitialAD[] providerRef = new UnifiedInterstitialAD[1];
        final TapGDTInterstitialSession[] sessionRef = new TapGDTInterstitialSession[1];
        UnifiedInterstitialAD ad = new UnifiedInterstitialAD(activity, request.getCommon().getPlacementId(),
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        // Only the first receive creates a session and reports success; later
                        // receives are ignored, so this path delivers at most one success.
                        if (sessionRef[0] != null) {
                            return;
                        }
                        // Presentation style 1 is shown as a regular interstitial, others full screen.
                        sessionRef[0] = new TapGDTInterstitialSession(
                                providerRef[0],
                                request.getPresentationStyle() != 1);
                        callback.onSuccess(Collections.singletonList(sessionRef[0]));
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        callback.onFailure(error.getErrorCode(), error.getErrorMsg());
                    }

                    @Override
                    public void onADExposure() {
                        // Events that arrive before a session exists are dropped.
                        TapGDTInterstitialSession s = sessionRef[0];
                        if (s != null) {
                            s.onShow();
                        }
                    }

                    @Override
                    public void onADOpened() {}

                    @Override
                    public void onADClicked() {
                        TapGDTInterstitialSession s = sessionRef[0];
                        if (s != null) {
                            s.onClick();
                        }
                    }

                    @Override
                    public void onADLeftApplication() {}

                    @Override
                    public void onADClosed() {
                        TapGDTInterstitialSession s = sessionRef[0];
                        if (s != null) {
                            s.onClose();
                        }
                    }

                    @Override
                    public void onVideoCached() {}

                    @Override
                    public void onRenderSuccess() {
                        TapGDTInterstitialSession s = sessionRef[0];
                        if (s != null) {
                            s.onRenderSuccess();
                        }
                    }

                    @Override
                    public void onRenderFail() {
                        TapGDTInterstitialSession s = sessionRef[0];
                        if (s != null) {
                            s.onRenderFailure();
                        }
                    }
                });
        providerRef[0] = ad;
        GDTLoadInvocation.run(callback,
                () -> {
                    // Style 1 calls loadAD and gets a non-full-screen session; any other value,
                    // e.g. 2, calls loadFullScreenAD, and the session later uses showFullScreenAD.
                    if (request.getPresentationStyle() == 1) {
                        ad.loadAD();
                    } else {
                        ad.loadFullScreenAD();
                    }
                },
                ad::sendLossNotification);
    }

    private static void loadSelfRendered(Context context,
                                          AdapterInterstitialLoadRequest request,
                                          AdapterLoadCallback<AdapterInterstitialSession> callback) {
        NativeUnifiedAD ad = new NativeUnifiedAD(context, request.getCommon().getPlacementId(), new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError error) {
                callback.onFailure(error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> adList) {
                // A null or empty list, or a null first item, is reported as a failure; only the
                // first item is wrapped even when the ad count asked for more.
                if (adList == null || adList.isEmpty() || adList.get(0) == null) {
                    callback.onFailure(ERROR_CREATIVE_TYPE_UNSUPPORTED,
                            "GDT Interstitial 自渲染素材为空");
                    return;
                }
                callback.onSuccess(Collections.singletonList(
                        new TapGDTNativeFullscreenSession(adList.get(0))));
            }
        });
        // The ad count comes from the request's common part and is passed straight to loadData.
        GDTLoadInvocation.run(callback,
                () -> ad.loadData(request.getCommon().getAdCount()),
                ad::sendLossNotification);
    }
}
