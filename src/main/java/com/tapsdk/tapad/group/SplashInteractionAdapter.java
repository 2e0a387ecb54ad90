/*
 * Relays a pooled splash ad's show, click and close events to the callback's app listener. For a
 * show or a close it first sends the lease's "shown" or "closed" event to the shell through the
 * callback, using the show context's state, handle and lease id.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.DirichletSplashAd;

/**
 * Passes a pooled splash's show, click and close to the app's auto listener, and tells the pool
 * when it showed and closed.
 */
public final class SplashInteractionAdapter implements DirichletSplashAd.SplashInteractionListener {

    public final SplashMediationCallback callback;
    public final AdShowContext context;

    public SplashInteractionAdapter(SplashMediationCallback callback, AdShowContext context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onAdShow() {
        // The lease event goes out even when the app listener is null; only the app call is
        // guarded.
        callback.shell.sendLeaseEvent(context.state, context.handle, context.leaseId, "shown", true, null);
        if (callback.listener != null) {
            callback.listener.onAdShow();
        }
    }

    @Override
    public void onAdClick() {
        // Clicks carry no lease event and only reach the app.
        if (callback.listener != null) {
            callback.listener.onAdClick();
        }
    }

    @Override
    public void onAdClose() {
        callback.shell.sendLeaseEvent(context.state, context.handle, context.leaseId, "closed", true, null);
        if (callback.listener != null) {
            callback.listener.onAdClose();
        }
    }
}
