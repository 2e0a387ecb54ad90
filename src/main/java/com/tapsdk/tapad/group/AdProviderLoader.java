/*
 * Runs every ad load for one context and passes the auto-ad and preload requests to autoPool. Each
 * load method wraps its listener in a format-specific LoadCallback and calls dispatchLoad, which
 * hands runLoad to MainThreadExecutor. runLoad checks the Activity and the request. It then picks
 * an adapter registry from the ConfigStore's primary and secondary sources and builds a JSON
 * payload. Finally it submits the payload to DirichletRuntime under a new sequence number
 * registered with MediationResultBridge. A successful runLoad returns once the task is submitted,
 * and the result arrives later through the registered handler.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.config.AdapterRegistry;
import com.tapsdk.tapad.group.config.ConfigHolder;
import com.tapsdk.tapad.group.config.ConfigStore;
import com.tapsdk.tapad.group.config.RegistrySource;
import com.tapsdk.tapad.group.config.RegistryStamp;
import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.RuntimeTask;
import com.tapsdk.tapad.internal.ionia.IoniaClient;
import com.tapsdk.tapad.internal.platform.PlatformProfile;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.IdentifierCollector;
import com.tapsdk.tapad.internal.runtime.MediationRequestTask;
import com.tapsdk.tapad.internal.runtime.MediationResultBridge;
import com.tapsdk.tapad.internal.runtime.PlatformFacts;
import com.tapsdk.tapad.internal.runtime.RuntimeGate;
import com.tapsdk.tapad.internal.utils.ActivityUtils;
import com.tapsdk.tapad.internal.utils.MainThreadExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <code>AdProviderLoader</code> 是客户端加载广告的辅助类
 */
public final class AdProviderLoader implements DirichletAdNative {

    /**
     * Holds the context weakly and reads it anew on each call, so it can be null by the time
     * runLoad checks it.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Built with this loader; it serves preLoad and all four show*AutoAd methods.
     */
    public final MediationAutoPoolShell autoPool;

    public AdProviderLoader(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.autoPool = new MediationAutoPoolShell(context, this);
    }

    /**
     * The context and the platform settings are read on the calling thread before hand-off. If
     * tryExecute returns false, nothing is loaded and the callback gets code 3006 through execute
     * instead.
     */
    public final void dispatchLoad(AdFormat format, DirichletAdRequest request, LoadCallback callback) {
        Context context = contextRef.get();
        JSONObject settings = PlatformFacts.create();
        if (!MainThreadExecutor.tryExecute(() -> runLoad(context, format, request, settings, callback))) {
            MainThreadExecutor.execute(() -> callback.onFailure(
                    new ClientException(3006, "adapter load executor is saturated")));
        }
    }

    @Override
    public final void loadBannerAd(DirichletAdRequest request, BannerAdListener listener) {
        dispatchLoad(AdFormat.Banner, request, new BannerLoadCallback(listener));
    }

    @Override
    public final void loadExpressFeedAd(DirichletAdRequest request, NativeExpressAdListener listener) {
        dispatchLoad(AdFormat.ExpressFeedAd, request, new NativeExpressLoadCallback(listener));
    }

    @Override
    public final void loadInterstitialAd(DirichletAdRequest request,
                                   InterstitialAdListener listener) {
        dispatchLoad(AdFormat.InterstitialAd, request, new InterstitialLoadCallback(listener));
    }

    @Override
    public final void loadNativeFeedAd(DirichletAdRequest request, NativeFeedAdListener listener) {
        dispatchLoad(AdFormat.NativeFeedAd, request, new NativeFeedLoadCallback(listener));
    }

    @Override
    public final void loadRewardVideoAd(DirichletAdRequest request,
                                  RewardVideoAdListener listener) {
        dispatchLoad(AdFormat.RewardedAd, request, new RewardVideoLoadCallback(listener));
    }

    @Override
    public final void loadSplashAd(DirichletAdRequest request, SplashAdListener listener) {
        dispatchLoad(AdFormat.SplashAd, request, new SplashLoadCallback(listener));
    }

    @Override
    public final void preLoad(DirichletAdRequest request, int loadType) {
        // Only loadType 3 triggers a rewarded-video preload; any other value is ignored without a
        // callback.
        if (loadType == 3) {
            autoPool.requestRewardVideo(request);
        }
    }

    @Override
    public final void showBannerAutoAd(DirichletAdRequest request, ViewGroup container,
                                 BannerAutoAdListener listener) {
        // Passes the context as it is now, which may be null once the weak reference is cleared.
        autoPool.requestBanner(request, listener, contextRef.get(), container);
    }

    @Override
    public final void showInterstitialAutoAd(DirichletAdRequest request, Activity activity,
                                       InterstitialAutoAdListener listener) {
        autoPool.requestInterstitial(request, activity, listener);
    }

    @Override
    public final void showRewardVideoAutoAd(DirichletAdRequest request, Activity activity,
                                      RewardVideoAutoAdListener listener) {
        autoPool.requestRewardVideoWithActivity(request, activity, listener);
    }

    @Override
    public final void showSplashAutoAd(DirichletAdRequest request, ViewGroup container,
                                 SplashAutoAdListener listener) {
        autoPool.requestSplash(request, container, listener);
    }

    /**
     * Errors are reported in two stages. Checks before the reporter exists go through
     * loadContext.fail. Later ones go through LoadFailureReporter with their own codes: -9661, -1
     * and -9662. The method returns right after submitting the task.
     */
    public static void runLoad(Context context, AdFormat format, DirichletAdRequest request,
                        JSONObject settings, LoadCallback callback) {
        // touches the load executor so that it is initialized
        ThreadPoolExecutor executor = LoadExecutors.POOL;
        LoadContext loadContext = new LoadContext(context, format, request, settings, callback);
        Context requestContext = loadContext.contextRef.get();
        // A cleared weak reference also lands here, because null is never an instance of Activity.
        if (!(requestContext instanceof Activity)) {
            loadContext.fail(-1, "context 必须是 Activity", false);
            return;
        }
        Activity activity = (Activity) requestContext;
        if (ActivityUtils.isDestroyed(activity)) {
            loadContext.fail(-1, "activity已被销毁", false);
            return;
        }
        // The request needs a format and a strictly positive spaceId; otherwise it fails with
        // 200001.
        if ((loadContext.format == null)
                || (loadContext.request == null)
                || (loadContext.request.spaceId <= 0)) {
            loadContext.fail(200001, "invalid ad request", false);
            return;
        }
        IoniaClient.INSTANCE.ensureStarted();
        ConfigStore store = ConfigHolder.STORE;
        DirichletAdRequest adRequest = loadContext.request;
        AdFormat adFormat = loadContext.format;
        JSONObject publisherSettings = loadContext.settings;
        LoadFailureReporter reporter = new LoadFailureReporter(loadContext);
        if (requestContext == null || adRequest == null || adRequest.spaceId <= 0L || adFormat == null) {
            reporter.report(-9661, "invalid_input", null);
            return;
        }
        // The primary registry is used only when its stamp is present and the source accepts it as
        // valid; otherwise AdapterRegistry.EMPTY is used.
        RegistrySource primary = store.primary;
        AdapterRegistry registry;
        if (primary == null) {
            registry = AdapterRegistry.EMPTY;
        } else {
            RegistryStamp stamp = primary.stamp;
            if (stamp != null && primary.isValid(stamp)) {
                registry = primary.registry;
            } else {
                registry = AdapterRegistry.EMPTY;
            }
        }
        // Loading needs a positive epoch, at least one network, and a store that reports that
        // epoch as ready; otherwise it fails with -1 "sdk_not_initialized".
        if (registry.epoch <= 0L || registry.networks.isEmpty() || !store.isEpochReady(registry.epoch)) {
            reporter.report(-1, "sdk_not_initialized", null);
            return;
        }
        // The secondary source is resolved by the same stamp-validity rule as the primary.
        RegistrySource secondary = store.secondary;
        AdapterRegistry fallback;
        if (secondary == null) {
            fallback = AdapterRegistry.EMPTY;
        } else {
            RegistryStamp stamp = secondary.stamp;
            if (stamp != null && secondary.isValid(stamp)) {
                fallback = secondary.registry;
            } else {
                fallback = AdapterRegistry.EMPTY;
            }
        }
        if (registry.epoch <= 0L) {
            registry = fallback == null ? AdapterRegistry.EMPTY : fallback;
        } else if (fallback != null && fallback.epoch > 0L && !fallback.networks.isEmpty()) {
            long currentEpoch = registry.epoch;
            // When the epochs differ, the primary registry is kept and the secondary is ignored.
            if (currentEpoch == fallback.epoch) {
                // same epoch: merge both network lists, sorted and without duplicates
                if (currentEpoch > 0L && !registry.networks.isEmpty()) {
                    // Example: primary epoch 7 with [3, 1] and secondary epoch 7 with [2, 3] give
                    // a registry of epoch 7 with [1, 2, 3].
                    TreeSet<Integer> merged = new TreeSet<>(registry.networks);
                    merged.addAll(fallback.networks);
                    fallback = new AdapterRegistry(registry.epoch,
                            Collections.unmodifiableList(new ArrayList<>(merged)));
                }
                registry = fallback;
            }
        }
        // Binds the Activity to the epoch that was finally chosen, before the payload is built.
        store.bindActivity(activity, registry.epoch);
        long epoch = registry.epoch;
        List<Integer> networks = registry.networks;
        if (adRequest.spaceId > 0L && epoch > 0L) {
            // Identifier collection and runtime loading below receive the application context when
            // one exists, not the Activity.
            Context applicationContext = requestContext.getApplicationContext();
            if (applicationContext != null) {
                requestContext = applicationContext;
            }
            JSONObject payload;
            try {
                JSONObject base = new JSONObject()
                        .put("space_id", adRequest.spaceId)
                        .put("mina_id", adRequest.minaId)
                        .put("ad_format", adFormat.name())
                        .put("adapter_registry_epoch", epoch);
                // Null strings become "", so every request_facts key is always present.
                JSONObject requestFacts = new JSONObject()
                        .put("query", adRequest.query == null ? "" : adRequest.query)
                        .put("reward_user_id", adRequest.userId == null ? "" : adRequest.userId)
                        .put("reward_extra", adRequest.extra1 == null ? "" : adRequest.extra1)
                        .put("reward_name", adRequest.rewardName != null ? adRequest.rewardName : "")
                        .put("reward_amount", adRequest.rewardAmount)
                        .put("accepted_width", adRequest.expressViewAcceptedWidth)
                        .put("accepted_height", adRequest.expressViewAcceptedHeight);
                JSONObject withFacts = base.put("request_facts", requestFacts);
                // network ids 1..5, each listed once
                JSONArray readyNetworks = new JSONArray();
                // Indexed by network id, so slots 1 to 5 are used. Example: networks [2, 9, 2,
                // null, 4] give [2, 4]. The 9 is out of range, the second 2 is already seen and
                // the null is skipped.
                boolean[] seen = new boolean[6];
                if (networks != null) {
                    for (Integer network : networks) {
                        if (network == null) {
                            continue;
                        }
                        int value = network;
                        if (value > 0 && value < 6 && !seen[value]) {
                            seen[value] = true;
                            readyNetworks.put(value);
                        }
                    }
                }
                // The same publisherSettings object is stored under two keys. Any exception while
                // building the payload reports -9661 "platform_facts".
                payload = withFacts.put("ready_networks", readyNetworks)
                        .put("publisher_settings", publisherSettings)
                        .put("request_metadata", publisherSettings)
                        .put("android_identifiers",
                                IdentifierCollector.collect(PlatformProfile.CURRENT, requestContext))
                        .put("event_time_ms", System.currentTimeMillis());
            } catch (Throwable e) {
                reporter.report(-9661, "platform_facts", null);
                return;
            }
            // Without a loaded runtime the request fails with -9662 "runtime_unavailable".
            if (!RuntimeGate.get().ensureLoaded(requestContext)) {
                reporter.report(-9662, "runtime_unavailable", null);
                return;
            }
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            // Loops until the shared counter yields a positive sequence number. If
            // MediationResultBridge refuses to register that number, runLoad returns without
            // reporting anything here.
            while (true) {
                AtomicInteger sequence = MediationResultBridge.SEQUENCE;
                int requestSeq = sequence.getAndIncrement();
                if (requestSeq > 0) {
                    if (!MediationResultBridge.register(requestSeq, 2, reporter)) {
                        return;
                    }
                    // The result handler is registered before the task is submitted, so the
                    // runtime has a target for "onMediationRuntimeResult".
                    runtime.registerCallback("onMediationRuntimeResult", MediationResultBridge.RESULT_HANDLER);
                    MediationRequestTask task = new MediationRequestTask(runtime, payload, requestSeq);
                    runtime.submit(new RuntimeTask(task));
                    return;
                }
                // the sequence wrapped around; restart it at 1
                requestSeq++;
                // getAndIncrement has already moved the counter to the returned value plus one, so
                // requestSeq++ rebuilds what it should hold now. Example: after a wrap to
                // Integer.MIN_VALUE, the counter holds MIN_VALUE + 1 and the compareAndSet resets
                // it to 1. If another thread moved the counter in between, the compareAndSet fails
                // and the loop just draws again.
                sequence.compareAndSet(requestSeq, 1);
            }
        }
        reporter.report(-9661, "invalid_input", null);
    }

    /**
     * A null exception message is passed to the listener as "".
     */
    public static void reportError(CommonListener listener, ClientException exception) {
        String message = exception.getMessage();
        listener.onError(
                exception.code,
                message == null ? "" : message);
    }

}
