/*
 * Starts the SDK. It brings up telemetry and the foreground tracker, parses the mediation JSON
 * into the shared ConfigStore, sets the ionia policy and then starts one adapter for each entry of
 * the networks array. Each adapter's callback counts down a shared pending counter and, on
 * success, adds its network to a sorted ready set. The last answer either publishes a registry
 * tagged with a new epoch or fails init when no network was ready. An InitTracker wraps the app's
 * listener, posting the outcome to the main thread and bounding it by the configured timeout.
 */
package com.tapsdk.tapad.group;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.group.config.AdapterRegistry;
import com.tapsdk.tapad.group.config.ConfigHolder;
import com.tapsdk.tapad.group.config.ConfigStore;
import com.tapsdk.tapad.group.config.RegistrySource;
import com.tapsdk.tapad.group.config.RegistryStamp;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.observability.Observability;
import com.tapsdk.tapad.internal.observability.ObservabilityDispatcher;
import com.tapsdk.tapad.internal.observability.ObservabilityState;
import com.tapsdk.tapad.internal.platform.AppForegroundTracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SDK's start: starts each configured network's adapter and publishes the ready ones.
 */
public final class DirichletSdk {

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String message);
    }

    private static final String TAG = "DirichletAD";
    /**
     * Counts init calls that reach the adapters, so a registry's epoch tells which call published
     * it.
     */
    private static final AtomicLong EPOCH = new AtomicLong();

    private DirichletSdk() {
    }

    /**
     * Reports one result to the listener, on the main thread: success once every network has
     * answered and at least one is ready, failure when none is, or a timeout after
     * config.mInitTimeoutMs.
     */
    public static void init(Context context, TapAdConfig config, InitListener listener) {
        InitTracker tracker = new InitTracker(
                listener == null ? null : new MainThreadInitListener(listener),
                config.mInitTimeoutMs,
                new HandlerHolder(new Handler(Looper.getMainLooper())));
        startServices(context, config);
        JSONObject mediation;
        try {
            // A null config parses as an empty object, which then fails below because it has no
            // networks.
            mediation = new JSONObject(config.mMediationConfig == null ? "{}" : config.mMediationConfig);
        } catch (Exception e) {
            tracker.onInitFail(-1, "invalid mediation config: " + e.getMessage());
            return;
        }
        ConfigStore store = ConfigHolder.STORE;
        store.mediationConfig = mediation;
        // An optional "ionia" policy turns on the marker of hosted reward ads.
        JSONObject ionia = mediation.optJSONObject("ionia");
        IoniaManager.Policy policy = null;
        if (ionia != null) {
            policy = new IoniaManager.Policy();
            policy.rewardEnabled = ionia.optBoolean("reward");
            policy.markerEnabled = ionia.optBoolean("marker");
        }
        IoniaManager.INSTANCE.policy = policy;
        // The policy is replaced on every init, so a config without ionia clears one set by an
        // earlier call.
        IoniaManager.INSTANCE.enabled = policy != null;
        JSONArray networks = mediation.optJSONArray("networks");
        int count = networks == null ? 0 : networks.length();
        if (count == 0) {
            tracker.onInitFail(-1, "no ad network configured");
            return;
        }
        // Taken only after the config has parsed and has networks, so a failed call leaves EPOCH
        // unchanged; after one earlier good init, the next good one gets epoch 2.
        long epoch = EPOCH.incrementAndGet();
        // A TreeSet keeps network values sorted and free of duplicates, so the published list is
        // in ascending order whatever order adapters answer in; both the callbacks and publish
        // lock on it.
        TreeSet<Integer> ready = new TreeSet<>();
        // Starts at the entry count, including null entries and unknown networks; those fail at
        // once in startAdapter and still count down.
        AtomicInteger pending = new AtomicInteger(count);
        for (int i = 0; i < count; i++) {
            JSONObject entry = networks.optJSONObject(i);
            AdNetworkType type = entry == null ? null : AdNetworkType.getAdNetworkForValue(entry.optInt("network"));
            AdapterInitCallback callback = new AdapterInitCallback() {
                private final AtomicInteger answered = new AtomicInteger();

                @Override
                public void onSuccess() {
                    finish(true, 0, "");
                }

                @Override
                public void onFailure(int code, String message) {
                    finish(false, code, message);
                }

                private void finish(boolean success, int code, String message) {
                    // An adapter that answers twice is counted once.
                    if (answered.getAndIncrement() != 0) {
                        return;
                    }
                    Log.i(TAG, "network " + (type == null ? "?" : type.getName())
                            + (success ? " ready" : " not ready: " + code + " " + message));
                    if (success) {
                        synchronized (ready) {
                            // type is non-null here, because a null type only ever reaches
                            // onFailure in startAdapter.
                            ready.add(type.value);
                        }
                    }
                    // When none is ready, the last answer is a failure, and init fails with it.
                    if (pending.decrementAndGet() == 0) {
                        // Passes the last answer's code and message. With two networks where A
                        // succeeds and then B fails, ready is {A} and init succeeds, so B's code
                        // is dropped.
                        publish(store, epoch, ready, tracker, code, message);
                    }
                }
            };
            startAdapter(context, type, entry, callback);
        }
    }

    /** Telemetry, with its heartbeat, and the app-foreground tracker. */
    private static void startServices(Context context, TapAdConfig config) {
        Observability.init(context, config);
        ObservabilityState state = Observability.current;
        if (state != null) {
            ObservabilityDispatcher.core = state.telemetry;
            ObservabilityDispatcher.mediaId = state.mediaId;
            ObservabilityDispatcher.enabled = true;
        }
        ObservabilityDispatcher.reportHeartbeat();
        // The tracker needs an Application; when the application context is not one, the tracker
        // is skipped.
        if (context.getApplicationContext() instanceof Application) {
            AppForegroundTracker.instance.init((Application) context.getApplicationContext());
        }
    }

    private static void startAdapter(Context context, AdNetworkType type, JSONObject entry,
                                     AdapterInitCallback callback) {
        if (type == null) {
            callback.onFailure(-1, "unknown network");
            return;
        }
        String name = type.getName();
        try {
            Class<?> holder = Class.forName(type.managerHolderClassName());
            // Adapters are found by reflection on the network's holder class; its static
            // dirichletPlatformSupported must return a Boolean, and false fails this network
            // without creating the initializer.
            if (!(Boolean) holder.getMethod("dirichletPlatformSupported").invoke(null)) {
                callback.onFailure(-1, name + " adapter does not support this platform");
                return;
            }
            AdapterInitializer initializer =
                    (AdapterInitializer) holder.getDeclaredConstructor().newInstance();
            initializer.initialize(context, new AdapterInitConfig(entry), callback);
        } catch (Throwable e) {
            callback.onFailure(-1, name + " adapter failed to start: " + e);
        }
    }

    private static void publish(ConfigStore store, long epoch, TreeSet<Integer> ready,
                                InitTracker tracker, int code, String message) {
        List<Integer> networks;
        synchronized (ready) {
            // Copied under the lock into an unmodifiable list, so the registry holds a snapshot
            // that later answers cannot change.
            networks = Collections.unmodifiableList(new ArrayList<>(ready));
        }
        if (networks.isEmpty()) {
            tracker.onInitFail(code, message);
            return;
        }
        AdapterRegistry registry = new AdapterRegistry(epoch, networks);
        store.primary = new RegistrySource(new RegistryStamp(epoch), registry);
        store.readyEpoch = epoch;
        tracker.onInitSuccess();
    }
}
