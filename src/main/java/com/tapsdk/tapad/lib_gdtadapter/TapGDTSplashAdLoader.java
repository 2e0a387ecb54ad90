/*
 * Loads splash ads from the provider SDK and turns them into sessions for the ad-group layer.
 * After the shared init check, the hosted path fetches one SplashAD without showing it and wraps
 * it in a TapGDTSplashSession, which the host shows later. The self-rendered path requests native
 * unified ads with a query extra and wraps each non-null result in a TapGDTNativeSplashSession.
 * Each path starts its request through GDTLoadInvocation.run together with the provider's
 * loss-notification method. In the hosted path, the listener forwards exposure, click and dismiss
 * events to the session once it exists.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoader;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TapGDTSplashAdLoader implements AdapterSplashLoader {

    @Override
    public void load(Context context, AdapterSplashLoadRequest request, AdapterLoadCallback<AdapterSplashSession> callback) {
        if (!TapGDTManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "gdt sdk not init");
            return;
        }
        if (request.isSelfRendered()) {
            loadNative(context, request, callback);
        } else {
            loadHosted(context, request, callback);
        }
    }

    private void loadHosted(Context context,
                            AdapterSplashLoadRequest request,
                            AdapterLoadCallback<AdapterSplashSession> callback) {
        // One-element arrays give the anonymous listener writable slots. adProviderRef is filled
        // right after the SplashAD is built and before fetching starts, so onADLoaded can hand the
        // provider to the session.
        TapGDTSplashSession[] sessionRef = new TapGDTSplashSession[1];
        SplashAD[] adProviderRef = new SplashAD[1];
        SplashAD adProvider = new SplashAD(context, request.getCommon().getPlacementId(), new SplashADListener() {
            @Override
            public void onADPresent() {
            }

            @Override
            public void onADExposure() {
                // Events that come before onADLoaded has created a session are dropped.
                if (sessionRef[0] != null) {
                    sessionRef[0].onShow();
                }
            }

            @Override
            public void onADClicked() {
                if (sessionRef[0] != null) {
                    sessionRef[0].onClick();
                }
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADDismissed() {
                if (sessionRef[0] != null) {
                    sessionRef[0].onClose();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                callback.onFailure(error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onADLoaded(long expireIn) {
                // A repeated load callback is ignored, so onSuccess fires at most once per
                // request.
                if (sessionRef[0] != null) {
                    return;
                }
                // GDT's expiry is on the elapsedRealtime clock; sessions give wall-clock time.
                sessionRef[0] = new TapGDTSplashSession(adProviderRef[0],
                        System.currentTimeMillis() + Math.max(0L, expireIn - SystemClock.elapsedRealtime()));
                callback.onSuccess(Collections.singletonList(sessionRef[0]));
            }
        }, (int) Math.min(Integer.MAX_VALUE, request.getTimeoutMillis()));
        adProviderRef[0] = adProvider;
        GDTLoadInvocation.run(
                callback,
                () -> {
                    // preLoad runs only when the request asks for it, and always before
                    // fetchAdOnly.
                    if (request.isProviderPreload()) {
                        adProvider.preLoad();
                    }
                    adProvider.fetchAdOnly();
                },
                adProvider::sendLossNotification
        );
    }

    private void loadNative(Context context,
                            AdapterSplashLoadRequest request,
                            AdapterLoadCallback<AdapterSplashSession> callback) {
        NativeUnifiedAD adProvider = new NativeUnifiedAD(context, request.getCommon().getPlacementId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                List<AdapterSplashSession> sessions = new ArrayList<>();
                // A null or empty list is reported as success with an empty session list, not as a
                // failure, and null entries are skipped.
                if (list != null) {
                    for (NativeUnifiedADData each : list) {
                        if (each != null) {
                            sessions.add(new TapGDTNativeSplashSession(each, request, context));
                        }
                    }
                }
                callback.onSuccess(sessions);
            }

            @Override
            public void onNoAD(AdError adError) {
                callback.onFailure(adError.getErrorCode(), adError.getErrorMsg());
            }
        });
        LoadAdParams params = new LoadAdParams();
        Map<String, String> devExtra = new HashMap<>();
        // The request's query reaches the provider as the devExtra entry keyed "query".
        devExtra.put("query", request.getCommon().getQuery());
        params.setDevExtra(devExtra);
        GDTLoadInvocation.run(
                callback,
                () -> adProvider.loadData(request.getCommon().getAdCount(), params),
                lossMap -> adProvider.sendLossNotification(lossMap)
        );
    }

}
