package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.internal.selfrender.SelfRenderConfig;

/**
 * Watches a provider-hosted reward screen from show to close: the close goes on to the bridge
 * once the ad has shown, and not after the guard is disposed.
 */
public final class RewardExitGuard {

    public final RewardAdBridge bridge;
    private boolean attached;
    private boolean shown;
    private boolean disposed;
    private Runnable pendingClose;

    public RewardExitGuard(Activity activity, SelfRenderConfig config, RewardAdBridge bridge) {
        this.bridge = bridge;
    }

    public void attach() {
        attached = true;
    }

    public void onAdShow() {
        shown = true;
        Runnable close = pendingClose;
        pendingClose = null;
        if (close != null) {
            evaluateClose(close);
        }
    }

    public void onAdClick() {
    }

    /**
     * Sends the close now, or once the ad has shown.
     */
    public void evaluateClose(Runnable showCloseControl) {
        if (disposed || !attached) {
            return;
        }
        if (shown) {
            showCloseControl.run();
        } else {
            pendingClose = showCloseControl;
        }
    }

    public void dispose() {
        disposed = true;
        pendingClose = null;
    }
}
