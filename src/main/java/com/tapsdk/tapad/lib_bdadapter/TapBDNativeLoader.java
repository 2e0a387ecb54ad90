/*
 * Requests Baidu native feed ads for one placement and turns each usable response into a session
 * through a factory the caller supplies. load() builds the manager and the request parameters.
 * LoadListener turns Baidu's success or failure callbacks into exactly one onSuccess or onFailure
 * on the adapter callback, guarded by an atomic flag.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Loads Baidu native feed ads and wraps them into adapter sessions. */
final class TapBDNativeLoader {
    /**
     * Lets the same loading code produce different session types from one response.
     */
    interface SessionFactory<S extends AdapterAdSession> {
        S create(NativeResponse response, Context context);
    }

    /**
     * Static-only helper, never instantiated.
     */
    private TapBDNativeLoader() {
    }

    static <S extends AdapterAdSession> void load(
            Context appContext,
            AdapterLoadRequest request,
            int expectedWidth,
            int expectedHeight,
            long timeoutMs,
            SessionFactory<S> factory,
            AdapterLoadCallback<S> callback
    ) {
        // Non-positive timeouts become 8000 ms, and large values are clamped before the int cast,
        // so 3,000,000,000 ms becomes Integer.MAX_VALUE.
        int timeout = timeoutMs > 0L ? (int) Math.min(Integer.MAX_VALUE, timeoutMs) : 8000;
        // The manager gets the application context, while the listener keeps the context exactly
        // as passed.
        BaiduNativeManager manager = new BaiduNativeManager(
                appContext.getApplicationContext(), request.getPlacementId(), true, timeout
        );
        // cache video on any network, not only Wi-Fi
        manager.setCacheVideoOnlyWifi(false);
        RequestParameters.Builder parameters = new RequestParameters.Builder();
        // Width and height are sent only when positive; otherwise the request leaves them unset.
        if (expectedWidth > 0) parameters.setWidth(expectedWidth);
        if (expectedHeight > 0) parameters.setHeight(expectedHeight);
        manager.loadFeedAd(parameters.build(), new LoadListener<>(appContext, factory, callback));
    }

    /** Ensures one async native callback becomes exactly one Dirichlet operation callback. */
    static final class LoadListener<S extends AdapterAdSession>
            implements BaiduNativeManager.FeedAdListener {
        /**
         * The first of onNativeLoad, onNoAd or onNativeFail decides the result; every later call
         * is ignored.
         */
        private final AtomicBoolean completed = new AtomicBoolean();
        private final Context context;
        private final SessionFactory<S> factory;
        private final AdapterLoadCallback<S> callback;

        LoadListener(
                Context context,
                SessionFactory<S> factory,
                AdapterLoadCallback<S> callback
        ) {
            this.context = context;
            this.factory = factory;
            this.callback = callback;
        }

        @Override
        public void onNativeLoad(List<NativeResponse> ads) {
            if (!completed.compareAndSet(false, true)) return;
            List<S> sessions = new ArrayList<>();
            if (ads != null) {
                for (NativeResponse ad : ads) {
                    // Responses that supports() rejects are dropped without a report.
                    if (TapBDNativeSession.supports(ad)) {
                        sessions.add(factory.create(ad, context));
                    }
                }
            }
            // Fails with -1 even when Baidu returned ads, if none of them passed the filter.
            if (sessions.isEmpty()) {
                callback.onFailure(-1,
                        "百度自渲染无可用图片/视频素材，请检查原生自渲染代码位");
            } else {
                callback.onSuccess(sessions);
            }
        }

        @Override
        public void onNoAd(int code, String message, NativeResponse ad) {
            fail(code, message);
        }

        @Override
        public void onNativeFail(int code, String message, NativeResponse ad) {
            fail(code, message);
        }

        /**
         * Video-cache and landing-page events do not affect the load result.
         */
        @Override
        public void onVideoDownloadSuccess() {
        }

        @Override
        public void onVideoDownloadFailed() {
        }

        @Override
        public void onLpClosed() {
        }

        private void fail(int code, String message) {
            if (completed.compareAndSet(false, true)) {
                // A null message is replaced by a generic load-failure text.
                callback.onFailure(code, message == null ? "百度自渲染加载失败" : message);
            }
        }
    }
}
