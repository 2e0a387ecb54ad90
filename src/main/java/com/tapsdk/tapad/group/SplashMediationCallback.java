/*
 * Routes the mediation shell's show and load-error callbacks to a splash ad slot and a
 * SplashAutoAdListener. The slot is held through a WeakReference, so this callback does not keep
 * the view reachable.
 */
package com.tapsdk.tapad.group;

import android.view.ViewGroup;

import com.tapsdk.tapad.group.ads.DirichletSplashAd;

import java.lang.ref.WeakReference;

public final class SplashMediationCallback implements FailListener {
    public final MediationAutoPoolShell shell;
    public final WeakReference<ViewGroup> groupRef;
    public final DirichletAdNative.SplashAutoAdListener listener;

    public SplashMediationCallback(MediationAutoPoolShell shell, ViewGroup adSlot, DirichletAdNative.SplashAutoAdListener listener) {
        this.shell = shell;
        this.groupRef = new WeakReference<>(adSlot);
        this.listener = listener;
    }

    @Override
    public final void showSplashAd(Object selected, AdShowContext context) {
        ViewGroup group = groupRef.get();
        // Throws IllegalStateException if the slot has been collected or the selection is not a
        // DirichletSplashAd.
        if (!(selected instanceof DirichletSplashAd) || group == null) {
            throw new IllegalStateException("splash provider unavailable");
        }
        DirichletSplashAd ad = (DirichletSplashAd) selected;
        // The interaction listener is set and the slot's existing views are cleared before show is
        // called.
        ad.setSplashInteractionListener(new SplashInteractionAdapter(this, context));
        group.removeAllViews();
        ad.show(group);
    }

    @Override
    public final void onLoadError(int code, String message) {
        // With a null listener, load errors are dropped.
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
