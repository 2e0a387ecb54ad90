/*
 * Loads rewarded ads from the provider SDK and wraps each result in a session for the ad-group
 * layer. load first checks the shared init flag, then takes a self-rendered path, which requests
 * native unified ads and wraps the first one in a TapGDTNativeFullscreenSession, or a hosted path,
 * which requests one rewarded video and wraps it in a TapGDTRewardSession. Both paths start the
 * request through GDTLoadInvocation.run, which receives the provider's loss-notification method
 * along with the load action. In the hosted path, playback events from the provider listener go to
 * whichever event sink the session holds when they arrive.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class TapGDTRewardedAdLoader implements AdapterRewardLoader {

    @Override
    public void load(Context context, AdapterRewardLoadRequest request, AdapterLoadCallback<AdapterRewardSession> callback) {
        // When the SDK init flag is unset, this fails at once with code 9999, before any provider
        // object is built, so no request is sent.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "gdt sdk not init");
            return;
        }
        if (request.isSelfRendered()) {
            loadSelfRendered(context, request, callback);
        } else {
            loadHosted(context, request, callback);
        }
    }

    private void loadSelfRendered(Context context,
                                  AdapterRewardLoadRequest request,
                                  AdapterLoadCallback<AdapterRewardSession> callback) {
        NativeUnifiedAD adProvider = new NativeUnifiedAD(context, request.getCommon().getPlacementId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null list, an empty list or a null first element all count as no fill. Only
                // element 0 is wrapped, so any further ads requested through getAdCount are
                // dropped.
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    callback.onFailure(9999, "广告拉取为空");
                    return;
                }
                callback.onSuccess(Collections.singletonList(new TapGDTNativeFullscreenSession(list.get(0))));
            }

            @Override
            public void onNoAD(AdError errorData) {
                // A null error still reports a failure, as code -1 with an empty message, so the
                // callback is answered either way.
                callback.onFailure(
                        errorData == null ? -1 : errorData.getErrorCode(),
                        errorData == null ? "" : errorData.getErrorMsg()
                );
            }
        });
        GDTLoadInvocation.run(callback, () -> adProvider.loadData(request.getCommon().getAdCount()), adProvider::sendLossNotification);
    }

    private void loadHosted(Context context,
                            AdapterRewardLoadRequest request,
                            AdapterLoadCallback<AdapterRewardSession> callback) {
        // The listener is created before the provider object exists, so these holders let it reach
        // the provider and the session. The provider reference is set right after construction and
        // before loading starts.
        AtomicReference<RewardVideoAD> adProviderRef = new AtomicReference<>();
        AtomicReference<TapGDTRewardSession> sessionRef = new AtomicReference<>();
        RewardVideoADListener listener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                RewardVideoAD ad = adProviderRef.get();
                if (ad == null) {
                    callback.onFailure(-1, "GDT 激励视频广告对象为空");
                    return;
                }
                TapGDTRewardSession session = new TapGDTRewardSession(ad);
                // compareAndSet lets only the first onADLoad publish a session. A repeated
                // callback builds a session that is thrown away, and onSuccess is not called a
                // second time.
                if (sessionRef.compareAndSet(null, session)) {
                    callback.onSuccess(Collections.singletonList(session));
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADExpose() {
                currentEventSink().onShow(null);
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                AdapterAdEventSink sink = currentEventSink();
                // The amount and name come from the request rather than from the provider's map,
                // which is ignored here. The verify flag is passed as true.
                sink.onRewardVerify(true, request.getRewardAmount(), request.getRewardName(), 0, "");
            }

            @Override
            public void onADClick() {
                currentEventSink().onClick(null);
            }

            @Override
            public void onVideoComplete() {
                currentEventSink().onVideoComplete(0);
            }

            @Override
            public void onADClose() {
                currentEventSink().onClose();
            }

            @Override
            public void onError(AdError error) {
                TapGDTRewardSession session = sessionRef.get();
                int code = error == null ? -1 : error.getErrorCode();
                String message = error == null ? "" : error.getErrorMsg();
                // Before a session exists, an error counts as a load failure. After that, the same
                // error is reported as a render failure on the session's sink, so the load
                // callback is not answered twice.
                if (session == null) {
                    callback.onFailure(code, message);
                    return;
                }
                session.eventSink().onRenderFailure(null, code, message);
            }

            // Events that arrive before onADLoad has created a session go to
            // AdapterAdEventSink.NONE.
            private AdapterAdEventSink currentEventSink() {
                TapGDTRewardSession session = sessionRef.get();
                return session == null ? AdapterAdEventSink.NONE : session.eventSink();
            }
        };
        RewardVideoAD adProvider = new RewardVideoAD(context, request.getCommon().getPlacementId(), listener);
        adProviderRef.set(adProvider);
        // The verification data is attached before loadAD runs, so it goes out with the request.
        adProvider.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setCustomData(request.getRewardExtra())
                .setUserId(request.getUserId())
                .build());
        GDTLoadInvocation.run(callback, adProvider::loadAD, adProvider::sendLossNotification);
    }

}
