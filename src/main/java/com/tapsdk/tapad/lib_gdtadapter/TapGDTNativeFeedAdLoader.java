/*
 * Loads unified native feed ads and delivers each returned item as a TapGDTNativeFeedSession.
 * After the shared init check, every load builds a fresh LoadAttempt that owns its own ad object,
 * listener, request and callback, so separate loads share no state. start attaches the request's
 * query as dev extra data and starts loading through GDTLoadInvocation.run.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优量汇原生信息流广告加载器。
 *
 * <p>每次 {@link #load} 构建新的 {@link NativeUnifiedAD} 实例。GDT
 * {@code onADLoaded(List)} 每条对应一个 {@link NativeUnifiedADData}；适配器把每项包成
 * session 交付。
 */
public final class TapGDTNativeFeedAdLoader implements AdapterNativeFeedLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request,
                     AdapterLoadCallback<AdapterNativeFeedSession> callback) {
        if (!TapGDTManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "gdt sdk not init");
            return;
        }
        new LoadAttempt(context, request, callback).start();
    }

    /**
     * Bundles one load's ad object with its request and callback; the listener built in the
     * constructor captures the request, callback and context for use when results arrive.
     */
    private static final class LoadAttempt {

        private final NativeUnifiedAD ad;
        private final AdapterLoadRequest request;
        private final AdapterLoadCallback<AdapterNativeFeedSession> callback;

        LoadAttempt(Context context, AdapterLoadRequest request,
                    AdapterLoadCallback<AdapterNativeFeedSession> callback) {
            this.request = request;
            this.callback = callback;
            this.ad = new NativeUnifiedAD(context, request.getPlacementId(),
                    new NativeADUnifiedListener() {
                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> adList) {
                            // Null entries are skipped, and a null list yields an empty list that
                            // is still reported through onSuccess rather than onFailure.
                            List<AdapterNativeFeedSession> out = new ArrayList<>();
                            if (adList != null) {
                                for (NativeUnifiedADData d : adList) {
                                    if (d == null) {
                                        continue;
                                    }
                                    // Each session gets the request's accepted width and height in
                                    // pixels and the context used for loading.
                                    out.add(new TapGDTNativeFeedSession(
                                            d,
                                            request.getAcceptedWidthPx(),
                                            request.getAcceptedHeightPx(),
                                            context));
                                }
                            }
                            callback.onSuccess(out);
                        }

                        @Override
                        public void onNoAD(AdError error) {
                            // A null error maps to code -1 with an empty message.
                            callback.onFailure(
                                    error == null ? -1 : error.getErrorCode(),
                                    error == null ? "" : error.getErrorMsg());
                        }
                    });
        }

        void start() {
            LoadAdParams params = new LoadAdParams();
            Map<String, String> devExtra = new HashMap<>();
            // The request's query goes under the dev-extra key "query" and is sent together with
            // the requested ad count.
            devExtra.put("query", request.getQuery());
            params.setDevExtra(devExtra);
            GDTLoadInvocation.run(callback,
                    () -> ad.loadData(request.getAdCount(), params),
                    ad::sendLossNotification);
        }
    }
}
