/*
 * Interstitial ad over an adapter session that is either hosted, shown by its network, or native,
 * drawn by a SelfRenderController. The constructor requires exactly one of the two. Native
 * sessions get an InterstitialDurationTracker as event sink, whose duration comes from
 * nativeSessionOf. Atomic flags let show, click and close each reach the base handling and the
 * listener only once.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.internal.selfrender.SelfRenderCallback;
import com.tapsdk.tapad.internal.selfrender.SelfRenderController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InterstitialAd extends AdSessionBase
        implements SelfRenderCallback {
    public final AdapterHostedInterstitialSession hostedSession;
    public final AdapterNativeInterstitialSession nativeSession;
    public final InterstitialDurationTracker eventSink = new InterstitialDurationTracker(this);
    public final AtomicBoolean shownFlag = new AtomicBoolean(false);
    public final AtomicBoolean clickFlag = new AtomicBoolean(false);
    public final AtomicBoolean closeFlag = new AtomicBoolean(false);
    public DirichletInterstitialAd.InterstitialAdInteractionListener interstitialListener;

    public SelfRenderController selfRenderer;

    public InterstitialAd(AdapterInterstitialSession session) {
        super(session);
        hostedSession = session instanceof AdapterHostedInterstitialSession
                ? (AdapterHostedInterstitialSession) session : null;
        nativeSession = session instanceof AdapterNativeInterstitialSession
                ? (AdapterNativeInterstitialSession) session : null;
        // A session that implements both capabilities, or neither, is rejected here.
        if ((hostedSession == null) == (nativeSession == null)) {
            throw new IllegalArgumentException(
                    "Interstitial session must expose exactly one presentation capability");
        }
        // Only native sessions get the sink, since its duration lookup through nativeSessionOf
        // throws for hosted sessions.
        if (nativeSession != null) {
            session.setEventSink(eventSink);
        }
    }

    public static AdapterNativeInterstitialSession nativeSessionOf(InterstitialAd ad) {
        AdapterNativeInterstitialSession session = ad.nativeSession;
        if (session == null) {
            throw new IllegalStateException("Interstitial session is not Core-hosted");
        }
        return session;
    }

    /**
     * Tries the String extra track_id, then the ad track id, then the session id, and last
     * "interstitial-" plus the hex identity hash, so hash 255 gives "interstitial-ff". A track_id
     * extra that is not a String is ignored.
     */
    public static String resolveTrackId(InterstitialAd ad) {
        Object value = ad.getExtras().get("track_id");
        String trackId = value instanceof String ? (String) value : "";
        if (trackId == null || trackId.isEmpty()) {
            trackId = ad.getAdTrackId();
            trackId = trackId == null ? "" : trackId;
        }
        if (trackId.isEmpty()) {
            trackId = ad.getSessionId();
        }
        trackId = trackId == null ? "" : trackId;
        if (trackId.isEmpty()) {
            trackId = "interstitial-" + Integer.toHexString(
                    System.identityHashCode(ad));
        }
        return trackId;
    }

    /**
     * A hosted ad is shown by its network; a self-rendered one by a SelfRenderController in the
     * Activity.
     */
    public final void show(Activity activity) {
        if (hostedSession != null) {
            AdReporter.reportActivityShow(this, activity);
            hostedSession.show(activity);
            return;
        }
        // The controller is kept so release can destroy it.
        SelfRenderController controller = new SelfRenderController(activity, this);
        selfRenderer = controller;
        controller.start();
    }

    @Override
    public final void release() {
        // The field is cleared before destroy, so a repeated release finds null and does nothing;
        // the sink's listener is dropped too.
        SelfRenderController renderer = selfRenderer;
        selfRenderer = null;
        if (renderer != null) {
            renderer.destroy();
        }
        eventSink.listener = null;
    }

    @Override
    public final boolean isHostedCore() {
        return hostedSession != null;
    }

    @Override
    public final void onClick(View view) {
        // Only the first click passes. Later clicks skip the base handling and the listener, and
        // close and show below work the same way.
        if (clickFlag.compareAndSet(false, true)) {
            super.onClick(view);
            if (interstitialListener != null) {
                mainHandler.post(interstitialListener::onAdClick);
            }
        }
    }

    @Override
    public final void onClose() {
        if (closeFlag.compareAndSet(false, true)) {
            handleClose();
            cleanupAfterClose();
            if (interstitialListener != null) {
                mainHandler.post(interstitialListener::onAdClose);
            }
        }
    }

    @Override
    public final void onShow(View view) {
        if (shownFlag.compareAndSet(false, true)) {
            super.onShow(view);
            if (interstitialListener != null) {
                mainHandler.post(interstitialListener::onAdShow);
            }
        }
    }

}
