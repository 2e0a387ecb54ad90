package com.tapsdk.tapad.group.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.internal.ionia.IoniaSession;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An ad entity over one adapter session: it is the session's event sink, does the base
 * reporting, and tears the session down once, after any notice that still holds it.
 */
public abstract class AdSessionBase extends AdEntity implements AdapterAdEventSink {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final AdapterAdSession session;
    /** The public object the app holds. */
    public final AtomicReference<Object> adRef = new AtomicReference<>();
    public final AtomicBoolean destroyed = new AtomicBoolean();
    public final AtomicBoolean closed = new AtomicBoolean();
    /** Set by the load; "" until then. */
    public volatile String sessionId = "";
    public IoniaSession ioniaSession;
    public boolean providerClosed;
    public final Runnable ioniaFinishTask = () -> {
        synchronized (this) {
            if (ioniaSession != null) {
                ioniaSession.finish();
                ioniaSession = null;
            }
        }
    };
    private final AtomicInteger holds = new AtomicInteger();
    private final AtomicBoolean sessionDestroyed = new AtomicBoolean();

    protected AdSessionBase(AdapterAdSession session) {
        this.session = session;
        session.setEventSink(this);
    }

    @Override
    public void onShow(View view) {
        AdReporter.reportExposure(this, view);
    }

    @Override
    public void onClose() {
        handleClose();
        cleanupAfterClose();
    }

    public final void handleClose() {
        markClosed();
        ShowingAdRegistry.INSTANCE.remove(this);
    }

    public final void cleanupAfterClose() {
        release();
    }

    public final void markClosed() {
        closed.set(true);
    }

    public Map<String, Object> getExtras() {
        Map<String, Object> extras = new HashMap<>();
        extras.put("track_id", getAdTrackId());
        return extras;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The app's object is attached, so show callbacks have somewhere to go. */
    public boolean isCallbackReady() {
        return adRef.get() != null;
    }

    public boolean isValid() {
        return !destroyed.get() && session.isValid();
    }

    /** True when the provider hosts the ad's screen. */
    public boolean isHostedCore() {
        return false;
    }

    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Keeps the session alive while a notice is delivered. Returns the release, which runs once,
     * or null when the session is already torn down.
     */
    public Runnable acquireAdapterHold() {
        holds.incrementAndGet();
        if (sessionDestroyed.get()) {
            holds.decrementAndGet();
            return null;
        }
        AtomicBoolean released = new AtomicBoolean();
        return () -> {
            if (released.compareAndSet(false, true) && holds.decrementAndGet() == 0 && destroyed.get()) {
                destroySession();
            }
        };
    }

    public void destroy() {
        dispose();
    }

    /**
     * Tears the ad down once: releases its presentation, then destroys the session, or leaves
     * that to the last open hold.
     */
    public final void dispose() {
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        ShowingAdRegistry.INSTANCE.remove(this);
        release();
        if (holds.get() == 0) {
            destroySession();
        }
    }

    private void destroySession() {
        if (sessionDestroyed.compareAndSet(false, true)) {
            session.destroy();
        }
    }
}
