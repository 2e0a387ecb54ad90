/*
 * Drives an auto banner in a container. start posts a load command for this pool to the runtime,
 * and the pool answers through showSplashAd, which swaps the banner into the container and
 * schedules the next start after the lease's refresh delay. Failures reach the app's listener and,
 * when they carry a refresh delay, also schedule another start. The field shown remembers the
 * lease on screen, so a replacement first reports the old lease closed.
 */
package com.tapsdk.tapad.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;

/**
 * The consumer of an auto banner: it asks the pool for a banner, shows it in the container and
 * asks again after the refresh delay, replacing the one shown.
 */
final class BannerLoadTask implements FailListener {

    final MediationAutoPoolShell shell;
    final PoolState state;
    final DirichletAdRequest request;
    final Context context;
    final ViewGroup container;
    final DirichletAdNative.BannerAutoAdListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The lease currently in the container; null until the first banner is shown.
     */
    private AdShowContext shown;

    BannerLoadTask(MediationAutoPoolShell shell, PoolState state, DirichletAdRequest request, Context context,
                   ViewGroup container, DirichletAdNative.BannerAutoAdListener listener) {
        this.shell = shell;
        this.state = state;
        this.request = request;
        this.context = context;
        this.container = container;
        this.listener = listener;
    }

    /** Asks the pool for a banner; call on the main thread. */
    void start() {
        MediationAutoPoolShell.runOnRuntime(() -> shell.sendLoadCommand(state, request, this));
    }

    @Override
    public void showSplashAd(Object selected, AdShowContext context) {
        DirichletBannerAd ad = (DirichletBannerAd) selected;
        View view = ad.getBannerView();
        // Throwing tells the deliverer that the ad cannot show; DeliverTask catches it, evicts the
        // lease and reports 200004 to this consumer.
        if (view == null) {
            throw new IllegalStateException("banner has no view");
        }
        AdShowContext previous = shown;
        shown = context;
        // Replacing a banner ends the previous lease, so that lease is reported closed before the
        // new listener is bound.
        if (previous != null) {
            shell.sendLeaseEvent(previous.state, previous.handle, previous.leaseId, "closed", true, null);
        }
        ad.setBannerInteractionListener(new DirichletBannerAd.BannerInteractionListener() {
            @Override
            public void onAdShow() {
                shell.sendLeaseEvent(context.state, context.handle, context.leaseId, "shown", true, null);
                listener.onAdShow();
            }

            @Override
            public void onAdClick() {
                listener.onAdClick();
            }

            @Override
            public void onAdClose() {
                shell.sendLeaseEvent(context.state, context.handle, context.leaseId, "closed", true, null);
                listener.onAdClose();
            }
        });
        container.removeAllViews();
        container.addView(view);
        refreshAfter(context.refreshDelay);
    }

    @Override
    public void onFailWithRefreshDelay(int code, String message, long refreshDelayMs) {
        onFail(code, message);
        refreshAfter(refreshDelayMs);
    }

    private void refreshAfter(long delayMs) {
        // A zero or negative delay ends the refresh cycle; a delay of 30000 re-runs start on the
        // main looper 30 seconds later.
        if (delayMs > 0L) {
            mainHandler.postDelayed(this::start, delayMs);
        }
    }

    @Override
    public void onLoadError(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
