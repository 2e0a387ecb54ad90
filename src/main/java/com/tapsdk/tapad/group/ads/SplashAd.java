/*
 * A splash that the network shows itself. show casts the session to the hosted type and hands it
 * the container, and event callbacks pass on to the app's splashListener through mainHandler.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

/**
 * A splash ad; the network shows it in the app's container.
 */
public class SplashAd extends AdSessionBase {

    public volatile DirichletSplashAd.SplashInteractionListener splashListener;

    public SplashAd(AdapterSplashSession session) {
        super(session);
    }

    /**
     * Requires an AdapterHostedSplashSession; any other session type throws ClassCastException.
     * NativeSplashAd overrides this method.
     */
    public void show(ViewGroup container) {
        ((AdapterHostedSplashSession) session).show(container);
    }

    @Override
    public void onShow(View view) {
        super.onShow(view);
        DirichletSplashAd.SplashInteractionListener listener = splashListener;
        if (listener != null) {
            mainHandler.post(listener::onAdShow);
        }
    }

    @Override
    public void onClick(View view) {
        DirichletSplashAd.SplashInteractionListener listener = splashListener;
        if (listener != null) {
            mainHandler.post(listener::onAdClick);
        }
    }

    @Override
    public void onClose() {
        // Returns early when closed is already set, so a later close skips handleClose, the
        // cleanup and the app's onAdClose.
        if (closed.get()) {
            return;
        }
        handleClose();
        cleanupAfterClose();
        DirichletSplashAd.SplashInteractionListener listener = splashListener;
        if (listener != null) {
            mainHandler.post(listener::onAdClose);
        }
    }
}
