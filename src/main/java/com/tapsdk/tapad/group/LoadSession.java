package com.tapsdk.tapad.group;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.AdSessionBase;
import com.tapsdk.tapad.internal.observability.SdkDiagnostics;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.mediation.MediationSource;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One source's load within an app load: it asks the source's network loader, by name, and hands
 * the result to the load on the runtime thread. State 1 loading, 2 answered, 3 timed out.
 */
public final class LoadSession implements PendingAd {

    private static final AtomicLong ATTEMPTS = new AtomicLong();

    public final SchedulerCallback settlement;
    public final MediationSource config;
    public final int index;
    public final long deadlineUptimeMs;
    public final long startUptimeMs = SystemClock.uptimeMillis();
    public final AtomicInteger state = new AtomicInteger(1);
    public final AtomicLong requestId = new AtomicLong(ATTEMPTS.incrementAndGet());
    public Object nativeHandle;
    /** The ads this source returned; set on the runtime thread. */
    public List<AdEntity> entities = Collections.emptyList();

    public LoadSession(SchedulerCallback settlement, MediationSource config, int index, long deadlineUptimeMs) {
        this.settlement = settlement;
        this.config = config;
        this.index = index;
        this.deadlineUptimeMs = deadlineUptimeMs;
    }

    /** What this source bids: the network's price when bidding, else the configured one. */
    public long price() {
        if (!config.bidding) {
            return config.price;
        }
        AdEntity first = entities.isEmpty() ? null : entities.get(0);
        return first instanceof AdSessionBase ? ((AdSessionBase) first).session.getPrice() : 0L;
    }

    /** Asks the network's loader for this format; runs on the load executor. */
    public void start() {
        LoadResultSink sink = new LoadResultSink(this);
        LoadContext loadContext = settlement.loadContext;
        AdNetworkType network = AdNetworkType.getAdNetworkForValue(config.network);
        Context context = loadContext.contextRef.get();
        try {
            if (network == null || !(context instanceof Activity)) {
                throw new IllegalStateException("no network or Activity to load with");
            }
            Object loader = Class.forName(network.loaderClassName(loadContext.format))
                    .getDeclaredConstructor().newInstance();
            Object request = buildRequest(loadContext.format, loadContext.request);
            Method load = loader.getClass().getMethod("load", Context.class, request.getClass(),
                    AdapterLoadCallback.class);
            load.invoke(loader, context, request,
                    new AdapterLoadCallbackImpl(sink, new AdSessionNormalizer(this)));
        } catch (Throwable e) {
            sink.deliverProviderFailure(-1, config.network + " cannot load "
                    + loadContext.format + ": " + e);
        }
    }

    private Object buildRequest(AdFormat format, DirichletAdRequest app) {
        long timeout = Math.max(0L, deadlineUptimeMs - SystemClock.uptimeMillis());
        AdapterLoadRequest common = new AdapterLoadRequest(config.placementId,
                app.expressViewAcceptedWidth, app.expressViewAcceptedHeight, app.adCount, app.query);
        switch (format) {
            case InterstitialAd:
                return new AdapterInterstitialLoadRequest(common, config.selfRendered, config.presentationStyle, timeout);
            case RewardedAd:
                return new AdapterRewardLoadRequest(common, config.selfRendered,
                        app.expressImageAcceptedWidth, app.expressImageAcceptedHeight,
                        app.rewardAmount, app.rewardName, app.userId, app.extra1);
            case SplashAd:
                return new AdapterSplashLoadRequest(common, config.selfRendered,
                        app.expressImageAcceptedWidth, app.expressImageAcceptedHeight, timeout, config.doubleWindow, config.preload);
            default:
                return common;
        }
    }

    /** Runs the task on the runtime thread; if it cannot, the payload's ads are torn down. */
    public void post(Runnable task, List<AdEntity> payload) {
        if (!DirichletRuntime.getInstance().post(task)) {
            SchedulerCallback.disposeAll(payload);
        }
    }

    /** The source's ads arrived: only the first result of a loading session counts. */
    public static void dispatch(LoadSession owner, List<AdEntity> result) {
        if (!owner.state.compareAndSet(1, 2)) {
            owner.report(SdkDiagnostics.Event.LOAD_LATE_RESULT, 0);
            SchedulerCallback.disposeAll(result);
            return;
        }
        owner.sendBatch(1, result, new byte[0]);
    }

    public void report(SdkDiagnostics.Event event, int code) {
        SdkDiagnostics.emit(event, requestId.get(), config.id,
                SystemClock.uptimeMillis() - startUptimeMs, deadlineUptimeMs - startUptimeMs, code);
    }

    /** This source failed; the load goes on with the others. */
    public void fail(int code, String message, boolean providerFailure) {
        Log.i(settlement.loadContext.logTag, "source " + config.id + " failed: " + code + " " + message);
    }

    /** Hands this source's candidates (none for a failure) to the load. */
    public void sendBatch(int batchId, List<AdEntity> candidates, byte[] nativeIr) {
        entities = candidates;
        settlement.onSessionDone(this);
    }
}
