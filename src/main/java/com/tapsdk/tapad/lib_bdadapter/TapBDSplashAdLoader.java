/*
 * Loads a splash ad through the provider SDK and reports the result to the caller's
 * AdapterLoadCallback. It refuses to start unless the shared init flag in TapBDManagerHolder is
 * set and the context is an Activity. Self-rendered requests go to TapBDNativeLoader, which wraps
 * each native result in a TapBDNativeSplashSession. All other requests build a SplashAd with
 * string extras and a listener. That listener turns provider callbacks into exactly one load
 * outcome through a shared AtomicBoolean, and once a session exists it routes later exposure,
 * click, skip, dismiss and render-failure events to that session.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoader;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TapBDSplashAdLoader implements AdapterSplashLoader {
    @Override
    public void load(
            Context context,
            AdapterSplashLoadRequest request,
            AdapterLoadCallback<AdapterSplashSession> callback
    ) {
        // The init flag is static state shared across the adapter; loading before it is set fails
        // at once without touching the SDK.
        if (!TapBDManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }
        // Both paths need an Activity; any other Context, such as an Application, is rejected with
        // the same code.
        if (!(context instanceof Activity)) {
            callback.onFailure(9999, "context必须是Activity");
            return;
        }
        // The self-rendered path sizes itself from the request's accepted image dimensions, not
        // from the common accepted size used further down.
        if (request.isSelfRendered()) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // A non-positive accepted width falls back to the screen: on a 1080-pixel-wide
            // display, an accepted width of 0 gives 1080 and an accepted width of 720 gives 720.
            int width = request.getAcceptedImageWidthPx() > 0
                    ? request.getAcceptedImageWidthPx()
                    : metrics.widthPixels;
            int height = request.getAcceptedImageHeightPx() > 0
                    ? request.getAcceptedImageHeightPx()
                    : metrics.heightPixels;
            // The factory lambda captures the double-window flag, so every native session the
            // loader builds inherits it; success and failure are reported through the same
            // callback.
            TapBDNativeLoader.load(
                    context, request.getCommon(), width, height, request.getTimeoutMillis(),
                    (native_, ctx) -> new TapBDNativeSplashSession(
                            native_, ctx, request.isDoubleWindow()
                    ),
                    callback
            );
            // Returning here keeps the template splash path below from also issuing a request.
            return;
        }

        RequestParameters.Builder parametersBuilder = new RequestParameters.Builder();
        // Extras are passed as strings, so the timeout in milliseconds and the boolean flags are
        // turned into text.
        parametersBuilder.addExtra("timeout", String.valueOf(request.getTimeoutMillis()));
        parametersBuilder.addExtra(
                "use_dialog_frame",
                request.isDoubleWindow() ? "true" : "false"
        );
        parametersBuilder.addExtra("displayDownloadInfo", "true");
        parametersBuilder.addExtra("loadAfterCacheEnd", "false");

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The same fallback rule applies here, but it reads the common request's accepted size:
        // zero or negative means the full display width or height.
        int width = request.getCommon().getAcceptedWidthPx() > 0
                ? request.getCommon().getAcceptedWidthPx()
                : metrics.widthPixels;
        int height = request.getCommon().getAcceptedHeightPx() > 0
                ? request.getCommon().getAcceptedHeightPx()
                : metrics.heightPixels;
        parametersBuilder.setWidth(width);
        parametersBuilder.setHeight(height);
        
        // Holders let the listener reach the ad and session created after it.
        final SplashAd[] splashAdHolder = new SplashAd[1];
        final TapBDSplashSession[] sessionHolder = new TapBDSplashSession[1];
        // Guards the single load outcome: whichever of loaded, failed or cache-failed wins the
        // compareAndSet reports it, and later ones are dropped.
        final AtomicBoolean loadCallbackSent = new AtomicBoolean(false);
        SplashInteractionListener listener = new SplashInteractionListener() {
            @Override
            public void onADLoaded() {
                // A session is built only when the ad is already in its holder and no session
                // exists yet; the compareAndSet also blocks a success after a failure has already
                // been reported.
                if (splashAdHolder[0] != null && sessionHolder[0] == null
                        && loadCallbackSent.compareAndSet(false, true)) {
                    sessionHolder[0] = new TapBDSplashSession(splashAdHolder[0]);
                    callback.onSuccess(Collections.singletonList(sessionHolder[0]));
                }
            }

            @Override
            public void onAdPresent() {
            }

            @Override
            public void onAdDismissed() {
                // A dismiss that arrives before a session exists is ignored, because there is no
                // receiver for it.
                TapBDSplashSession session = sessionHolder[0];
                if (session != null) {
                    session.onClose();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                // The reason string is mapped to a code and message, with the second argument
                // serving as the fallback message.
                TapBDError error = TapBDError.fromReason(reason, "百度开屏广告加载失败");
                TapBDSplashSession session = sessionHolder[0];
                // Before a session exists, a failure is a load failure; afterwards it goes to the
                // session as a render failure, so the load callback never fires twice.
                if (session == null) {
                    if (loadCallbackSent.compareAndSet(false, true)) {
                        callback.onFailure(error.code, error.message);
                    }
                } else {
                    session.onRenderFailure(error.code, error.message);
                }
            }

            @Override
            public void onAdClick() {
                TapBDSplashSession session = sessionHolder[0];
                if (session != null) {
                    session.onClick();
                }
            }

            @Override
            public void onAdSkip() {
                TapBDSplashSession session = sessionHolder[0];
                if (session != null) {
                    session.onSkip();
                }
            }

            @Override
            public void onAdExposed() {
                TapBDSplashSession session = sessionHolder[0];
                if (session != null) {
                    session.onShow();
                }
            }

            @Override
            public void onLpClosed() {
            }

            @Override
            public void onAdCacheSuccess() {
            }

            @Override
            public void onAdCacheFailed() {
                // A cache failure follows the same split as onAdFailed, but with a fixed code and
                // message.
                TapBDSplashSession session = sessionHolder[0];
                if (session == null) {
                    if (loadCallbackSent.compareAndSet(false, true)) {
                        callback.onFailure(3030002, "百度开屏广告素材缓存失败");
                    }
                } else {
                    session.onRenderFailure(3030002, "百度开屏广告素材缓存失败");
                }
            }
        };

        // The ad is created after the listener so the listener can be passed in. It is stored in
        // the holder before load() so that onADLoaded can wrap it.
        splashAdHolder[0] = new SplashAd(
                context,
                request.getCommon().getPlacementId(),
                parametersBuilder.build(),
                listener
        );
        // The outcome arrives later through the listener, never as a return value.
        splashAdHolder[0].load();
    }
}
