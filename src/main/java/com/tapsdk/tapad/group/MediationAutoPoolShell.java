/*
 * Drives auto-mode ad pools for the reward, banner, interstitial and splash formats by sending
 * JSON commands to a core module through MediationPoolCoreBridge and acting on the command list
 * each reply carries. Public request methods move onto the runtime thread via runOnRuntime, open
 * or reuse a pool per space id and format with openPool, then send a load command. handleCommands
 * turns "load" into adLoader dispatches, "deliver" into main-thread DeliverTask posts, "terminal"
 * and "release" into listener failures or cleanup, and "wake" into scheduled WakeTasks. Provider
 * results return through onProviderLoaded and onProviderFailed, which report success or failure
 * for a load token back to the core. Listener callbacks and ad destruction are always posted to
 * the main looper.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.internal.observability.ObservabilityDispatcher;
import com.tapsdk.tapad.internal.platform.AppForegroundTracker;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.MediationPoolCoreBridge;
import com.tapsdk.tapad.internal.runtime.PoolCoreResult;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.utils.ActivityStateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

final class MediationAutoPoolShell {
    /**
     * Shared across all shells so each instance takes the next value and gets a distinct scopeId.
     */
    public static final AtomicLong instanceCounter = new AtomicLong();

    /**
     * For example the first shell built in the process gets "android-1"; openPool sends it as
     * scope_id on every open.
     */
    public final String scopeId = "android-" + instanceCounter.incrementAndGet();
    /**
     * Held weakly so the shell does not keep the context alive; isActivityAlive reads it each time
     * a command is built, and a collected context reports provider_ready false.
     */
    public final WeakReference<Context> contextRef;
    public final AdProviderLoader adLoader;
    /**
     * Every listener callback, deliver, release and destroy task is posted here so user-facing
     * work runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One PoolState per space id and format pair; openPool replaces an entry when the core reports
     * a different pool id or core module, and closePool removes it.
     */
    public final HashMap<PoolKey, PoolState> pools = new HashMap<>();

    /**
     * The registry keeps only a weak reference, so registering does not stop this shell from being
     * collected.
     */
    public MediationAutoPoolShell(Context context, AdProviderLoader adLoader) {
        this.contextRef = new WeakReference<>(context);
        this.adLoader = adLoader;
        ShellRegistry.instance.shells.add(new WeakReference<>(this));
    }

    /**
     * Fire-and-forget reward load with no listener: a null request is ignored silently, otherwise
     * fact 4 is reported on the calling thread and the pool is opened on the runtime thread with
     * explicit_auto false.
     */
    public final void requestRewardVideo(final DirichletAdRequest request) {
        if (request == null) {
            return;
        }
        HashMap<String, Object> commonMap = new HashMap<>();
        commonMap.put("ad_space_id", request.spaceId);
        commonMap.put("ad_space_type", AdFormat.RewardedAd);
        ObservabilityDispatcher.reportFact(4, commonMap);
        runOnRuntime(new Runnable() {
            @Override
            public void run() {
                loadRewardVideo(request);
            }
        });
    }

    /**
     * Unlike the other formats, the banner path does not send a load command here; once the pool
     * opens it starts a BannerLoadTask on the main thread. Null request, context or container
     * returns without any callback.
     */
    public final void requestBanner(final DirichletAdRequest request,
                       final DirichletAdNative.BannerAutoAdListener listener,
                       final Context context,
                       final ViewGroup container) {
        if (request == null || context == null || container == null) {
            return;
        }
        // runOnRuntime returns false when the task could not be run or queued, in which case the
        // listener is failed on the main thread instead.
        if (!runOnRuntime(new Runnable() {
            @Override
            public void run() {
                final PoolState state = openPool("banner", request, true);
                if (state == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            failBannerNoPool(listener);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new BannerLoadTask(MediationAutoPoolShell.this, state, request, context, container, listener).start();
                    }
                });
            }
        })) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    failBannerRuntimeUnavailable(listener);
                }
            });
        }
    }

    /**
     * Reports the same code and message as failBannerNoPool; the two only mark which step failed.
     */
    public static void failBannerRuntimeUnavailable(DirichletAdNative.BannerAutoAdListener listener) {
        if (listener != null) {
            listener.onError(200003, "无填充");
        }
    }

    public static void failBannerNoPool(DirichletAdNative.BannerAutoAdListener listener) {
        if (listener != null) {
            listener.onError(200003, "无填充");
        }
    }

    /**
     * The activity and listener are wrapped in one FailListener so every failure path, including a
     * rejected runtime post, reaches the caller through failListener on the main thread. A null
     * request or activity returns without a callback.
     */
    public final void requestRewardVideoWithActivity(final DirichletAdRequest request,
                                        final Activity activity,
                                        final DirichletAdNative.RewardVideoAutoAdListener listener) {
        if (request == null || activity == null) {
            return;
        }
        // Built on the calling thread so the same listener instance can be failed whether or not
        // the runtime task ever runs.
        final FailListener failListener = new RewardVideoFailListener(this, activity, listener);
        if (!runOnRuntime(new Runnable() {
            @Override
            public void run() {
                PoolState state = openPool("reward", request, true);
                if (state == null) {
                    failListener(failListener, 200003, "无填充");
                    return;
                }
                // Passing the listener lets a request_opened in the core reply bind it to that
                // request token.
                sendLoadCommand(state, request, failListener);
            }
        })) {
            failListener(failListener, 200003, "无填充");
        }
    }

    /**
     * Same flow as requestRewardVideoWithActivity, with the interstitial format and listener
     * wrapper.
     */
    public final void requestInterstitial(final DirichletAdRequest request,
                             final Activity activity,
                             final DirichletAdNative.InterstitialAutoAdListener listener) {
        if (request == null || activity == null) {
            return;
        }
        final FailListener failListener = new InterstitialFailListener(this, activity, listener);
        if (!runOnRuntime(new Runnable() {
            @Override
            public void run() {
                PoolState state = openPool("interstitial", request, true);
                if (state == null) {
                    failListener(failListener, 200003, "无填充");
                    return;
                }
                sendLoadCommand(state, request, failListener);
            }
        })) {
            failListener(failListener, 200003, "无填充");
        }
    }

    /**
     * A null container is checked first and reported synchronously on the calling thread with
     * CONTAINER_NULL's code and description; only after that does a null request return silently.
     */
    public final void requestSplash(final DirichletAdRequest request,
                       final ViewGroup container,
                       final DirichletAdNative.SplashAutoAdListener listener) {
        if (container == null) {
            ErrorCodeEnum error = ErrorCodeEnum.CONTAINER_NULL;
            int code = error.getCode();
            String desc = error.getDesc();
            if (listener != null) {
                listener.onError(code, desc);
            }
            return;
        }
        if (request == null) {
            return;
        }
        final FailListener failListener = new SplashMediationCallback(this, container, listener);
        if (!runOnRuntime(new Runnable() {
            @Override
            public void run() {
                PoolState state = openPool("splash", request, true);
                if (state == null) {
                    failListener(failListener, 200003, "无填充");
                    return;
                }
                sendLoadCommand(state, request, failListener);
            }
        })) {
            failListener(failListener, 200003, "无填充");
        }
    }

    /**
     * Queues a foreground change for one pool onto the runtime thread; a closed or null state is
     * ignored there by sendForeground.
     */
    public final void notifyForeground(final PoolState state, final boolean foreground) {
        runOnRuntime(new Runnable() {
            @Override
            public void run() {
                sendForeground(state, foreground);
            }
        });
    }

    /**
     * Applies the foreground flag to every pool this shell currently holds.
     */
    public final void notifyAppForeground(final boolean foreground) {
        runOnRuntime(new Runnable() {
            @Override
            public void run() {
                sendForegroundToAll(foreground);
            }
        });
    }

    /**
     * Sends kind 4 with only the load request and no listener, so a failed open or rejected
     * command is dropped without any callback.
     */
    public final void loadRewardVideo(DirichletAdRequest request) {
        PoolState state = openPool("reward", request, false);
        if (state == null) {
            return;
        }
        JSONObject command = baseJson(state);
        JSONObject requestJson = requestToJson(request);
        try {
            command.put("load_request", requestJson);
        } catch (Throwable ignored) {
        }
        sendCommand(state, 4, command, null);
    }

    /**
     * Returns null whenever the core rejects the open or gives no positive pool id; every caller
     * treats null as no fill. The returned state is the stored one for the key unless it was
     * closed or stale.
     */
    public final PoolState openPool(String format, DirichletAdRequest request, boolean explicitAuto) {
        // Pools are keyed by space id and format, so the same space id opened as "reward" and as
        // "banner" yields two separate pools.
        PoolKey key = new PoolKey(request.spaceId, format);
        JSONObject open = new JSONObject();
        try {
            open.put("platform", "android");
        } catch (Throwable ignored) {
        }
        try {
            open.put("control_scope", "current");
        } catch (Throwable ignored) {
        }
        try {
            open.put("space_id", String.valueOf(request.spaceId));
        } catch (Throwable ignored) {
        }
        try {
            open.put("format", format);
        } catch (Throwable ignored) {
        }
        try {
            open.put("scope_id", scopeId);
        } catch (Throwable ignored) {
        }
        try {
            open.put("mode", "auto");
        } catch (Throwable ignored) {
        }
        try {
            open.put("explicit_auto", explicitAuto);
        } catch (Throwable ignored) {
        }
        try {
            open.put("loading_enabled", false);
        } catch (Throwable ignored) {
        }
        // Computed from the held context, not from the activity passed to the request methods.
        boolean providerReady = isActivityAlive();
        try {
            open.put("provider_ready", providerReady);
        } catch (Throwable ignored) {
        }
        // Defaults to true so an exception reading the tracker still opens the pool as foreground.
        boolean foreground = true;
        try {
            foreground = AppForegroundTracker.instance.foreground.get();
        } catch (Throwable ignored) {
        }
        try {
            open.put("foreground", foreground);
        } catch (Throwable ignored) {
        }
        JSONObject requestJson = requestToJson(request);
        try {
            open.put("load_request", requestJson);
        } catch (Throwable ignored) {
        }
        long nowMs = SystemClock.elapsedRealtime();
        try {
            open.put("now_ms", nowMs);
        } catch (Throwable ignored) {
        }
        // Stays null if the runtime lookup throws; the null module is still passed to the bridge
        // and stored in the state.
        WasmModule core = null;
        try {
            core = DirichletRuntime.getInstance().getModule("core");
        } catch (Throwable ignored) {
        }
        PoolCoreResult result = MediationPoolCoreBridge.invoke(core, open, 1);
        // A non-positive status or a missing body means the core did not open a pool.
        if (result.status <= 0 || result.body == null) {
            return null;
        }
        // A missing or zero pool_id is treated like a rejected open.
        long poolId = result.body.optLong("pool_id", 0L);
        if (poolId <= 0L) {
            return null;
        }
        PoolState state = pools.get(key);
        // The cached state is reused only when it is open and matches both pool id and core
        // module; for example, if the core answers pool_id 7 while the cached state holds 5, the
        // old state is closed, failing its listeners and destroying its objects, before a new
        // state for pool 7 is stored.
        if (state == null || state.closed.get() || state.poolId != poolId || state.core != core) {
            if (state != null) {
                closePool(state);
            }
            state = new PoolState(key, poolId, core);
            pools.put(key, state);
        }
        // Commands from the open reply are handled with no listener, so a request_opened here
        // binds nothing; the caller's listener is bound later through sendLoadCommand.
        handleCommands(state, result.body.optJSONArray("commands"), null);
        return state;
    }

    /**
     * Tears down a pool once: tells the core, fails every waiting listener, and destroys every
     * held ad object on the main thread.
     */
    @SuppressWarnings("unchecked")
    public final void closePool(PoolState state) {
        // compareAndSet makes the method idempotent, so the nested calls reachable through
        // executeCore or openPool cannot run the teardown twice.
        if (state == null || !state.closed.compareAndSet(false, true)) {
            return;
        }
        // Removes the map entry only if it still points at this state, so a replacement stored
        // under the same key is left in place.
        if (pools.get(state.key) == state) {
            pools.remove(state.key);
        }
        // Pending wake tasks are cancelled so none fire against a closed pool.
        for (Runnable task : (Collection<Runnable>) state.wakeTasks.values()) {
            SchedulerNativeBridge.cancel(task);
        }
        state.wakeTasks.clear();
        JSONObject close = baseJson(state);
        try {
            close.put("pool_id", state.poolId);
        } catch (Throwable ignored) {
        }
        // Kind 12 goes straight to the bridge, because executeCore would refuse a state already
        // marked closed; any returned commands are still handled.
        PoolCoreResult result = MediationPoolCoreBridge.invoke(state.core, close, 12);
        if (result.status > 0 && result.body != null) {
            handleCommands(state, result.body.optJSONArray("commands"), null);
        }
        // Listeners are copied and the map cleared before failing them, so each waiting request is
        // failed exactly once here.
        ArrayList<FailListener> listeners = new ArrayList<>((Collection<FailListener>) state.listeners.values());
        state.listeners.clear();
        for (FailListener listener : listeners) {
            failListener(listener, 200003, "无填充");
        }
        // Values are copied first because entries are removed from the same map inside the loop.
        ArrayList<PoolObject> objects = new ArrayList<>((Collection<PoolObject>) state.objects.values());
        for (PoolObject object : objects) {
            PoolObject removed = (PoolObject) state.objects.remove(object.id);
            state.leases.remove(object.id);
            if (removed != null) {
                // Destruction of the ad object is posted to the main thread rather than done on
                // the runtime thread.
                mainHandler.post(new ClosePoolDestroyTask(removed));
            }
        }
        state.objectRefs.clear();
    }

    /**
     * Sends kind 5 with a snapshot of every object the pool holds plus the request, and passes the
     * listener so the reply can bind it; if the core rejects the command the listener is failed
     * right away.
     */
    @SuppressWarnings("unchecked")
    public final void sendLoadCommand(PoolState state, DirichletAdRequest request, FailListener listener) {
        JSONObject command = baseJson(state);
        JSONArray objects = new JSONArray();
        for (PoolObject object : (Collection<PoolObject>) state.objects.values()) {
            objects.put(object.toJson());
        }
        try {
            command.put("objects", objects);
        } catch (Throwable ignored) {
        }
        JSONObject requestJson = requestToJson(request);
        try {
            command.put("load_request", requestJson);
        } catch (Throwable ignored) {
        }
        if (!sendCommand(state, 5, command, listener)) {
            failListener(listener, 200003, "无填充");
        }
    }

    /**
     * True only when the pool is open and the core returned a positive status with a body.
     */
    public final boolean sendCommand(PoolState state, int kind, JSONObject command, FailListener callback) {
        PoolCoreResult result = executeCore(state, kind, command, callback);
        return result != null;
    }

    /**
     * Stamps pool_id and now_ms onto the command, overwriting what baseJson set, so the time is
     * taken just before the call. A null or closed state returns null without reaching the core.
     */
    public final PoolCoreResult executeCore(PoolState state, int kind, JSONObject command, FailListener callback) {
        if (state == null || state.closed.get()) {
            return null;
        }
        try {
            command.put("pool_id", state.poolId);
        } catch (Throwable ignored) {
        }
        long nowMs = SystemClock.elapsedRealtime();
        try {
            command.put("now_ms", nowMs);
        } catch (Throwable ignored) {
        }
        PoolCoreResult result = MediationPoolCoreBridge.invoke(state.core, command, kind);
        if (result.status <= 0 || result.body == null) {
            // Core results in this range close the pool.
            if (result.status <= -9811 && result.status >= -9817) {
                closePool(state);
            }
            return null;
        }
        // Commands are handled before returning, so by the time a caller sees the result any
        // deliver or release in it has already been applied or posted.
        JSONArray commands = result.body.optJSONArray("commands");
        handleCommands(state, commands, callback);
        return result;
    }

    /**
     * Two passes over the same list: the first binds the caller's listener on request_opened, so a
     * deliver or terminal in the second pass finds it whatever its position in the list.
     */
    public final void handleCommands(PoolState state, JSONArray commands, FailListener open) {
        if (commands == null) {
            return;
        }
        // The caller's listener is bound to the first opened request.
        for (int i = 0; i < commands.length(); i++) {
            JSONObject command = commands.optJSONObject(i);
            if (command == null) {
                continue;
            }
            String kind = command.optString("kind");
            if ("request_opened".equals(kind)) {
                // A zero or missing token binds nothing; open is cleared after the first binding,
                // so later request_opened tokens in the batch get no listener.
                long requestToken = command.optLong("request_token", 0L);
                if (requestToken > 0L && open != null) {
                    state.listeners.put(requestToken, open);
                    open = null;
                }
            }
        }

        for (int i = 0; i < commands.length(); i++) {
            JSONObject command = commands.optJSONObject(i);
            if (command == null) {
                continue;
            }
            String kind = command.optString("kind", "");
            // A load is served only when load_request names this pool's own space id; a mismatch,
            // a missing request or a non-positive token is reported back as a load failure with
            // code -1.
            if ("load".equals(kind)) {
                long loadToken = command.optLong("load_token", 0L);
                JSONObject requestJson = command.optJSONObject("load_request");
                DirichletAdRequest request = null;
                if (state != null && requestJson != null) {
                    long spaceId = requestJson.optLong("space_id", 0L);
                    if (spaceId > 0L && spaceId == state.key.spaceId) {
                        // Defaults mirror what requestToJson would send for an unset field: empty
                        // strings, zero amounts and ids, -1 sizes, and a 30 second slide interval
                        // when slide_interval_seconds is absent.
                        request = new DirichletAdRequest.Builder()
                                .withSpaceId(spaceId)
                                .withQuery(requestJson.optString("query", ""))
                                .withUserId(requestJson.optString("reward_user_id", ""))
                                .withExtra1(requestJson.optString("reward_extra", ""))
                                .withRewardName(requestJson.optString("reward_name", ""))
                                .withRewardAmount(requestJson.optInt("reward_amount", 0))
                                .withExpressViewAcceptedSize(
                                        requestJson.optInt("accepted_width", -1),
                                        requestJson.optInt("accepted_height", -1))
                                .withExpressImageAcceptedSize(
                                        requestJson.optInt("accepted_image_width", -1),
                                        requestJson.optInt("accepted_image_height", -1))
                                .withMinaId(requestJson.optLong("mina_id", 0L))
                                .withSlideInternal(requestJson.optInt("slide_interval_seconds", 30))
                                .build();
                    }
                }
                if (loadToken <= 0L || request == null) {
                    failLoad(state, loadToken, -1, "missing mechanical request", false);
                } else if ("reward".equals(state.key.format)) {
                    adLoader.dispatchLoad(AdFormat.RewardedAd, request, new RewardLoadCallback(
                            new RewardLoadListener(this, state, loadToken)));
                } else if ("banner".equals(state.key.format)) {
                    adLoader.dispatchLoad(AdFormat.Banner, request, new BannerLoadCallback(
                            new BannerLoadListener(this, state, loadToken)));
                } else if ("interstitial".equals(state.key.format)) {
                    adLoader.dispatchLoad(AdFormat.InterstitialAd, request, new InterstitialLoadCallback(
                            new InterstitialLoadListener(this, state, loadToken)));
                } else if ("splash".equals(state.key.format)) {
                    adLoader.dispatchLoad(AdFormat.SplashAd, request, new SplashLoadCallback(
                            new SplashLoadListener(this, state, loadToken)));
                } else {
                    failLoad(state, loadToken, -1, "unsupported ad format", false);
                }
            } else if ("deliver".equals(kind)) {
                long requestToken = command.optLong("request_token", 0L);
                long handle = command.optLong("handle", 0L);
                long leaseId = command.optLong("lease_id", 0L);
                // Negative delays are clamped, for example -200 becomes 0.
                long refreshDelay = Math.max(0L, command.optLong("refresh_delay_ms", 0L));
                FailListener requestListener = (FailListener) state.listeners.remove(requestToken);
                PoolObject object = (PoolObject) state.objects.get(handle);
                // If either side is gone the lease is evicted synchronously; a listener whose
                // object has vanished is failed with code 200004 instead of being left waiting.
                if (requestListener == null || object == null) {
                    sendLeaseEventSync(state, handle, leaseId, "evict", false);
                    if (requestListener != null) {
                        failListener(requestListener, 200004, "广告已失效");
                    }
                    continue;
                }
                AdShowContext showContext = new AdShowContext(state, handle, leaseId, refreshDelay);
                // The lease is recorded before the task is posted, so isCurrentLease holds for
                // this context when DeliverTask runs unless a newer lease for the handle replaced
                // it.
                state.leases.put(handle, showContext);
                HashMap<String, Object> commonMap = new HashMap<>();
                commonMap.put("ad_space_id", state.key.spaceId);
                commonMap.put("ad_space_type", state.key.format);
                commonMap.put("ad_track_id", object.trackId);
                String loadSource = command.optString("load_source", "");
                // load_source is reported only for the two known values, and is_first only when it
                // is a real boolean.
                if ("cache".equals(loadSource) || "network".equals(loadSource)) {
                    commonMap.put("load_source", loadSource);
                }
                if (command.opt("is_first") instanceof Boolean) {
                    commonMap.put("is_first", command.opt("is_first"));
                }
                ObservabilityDispatcher.reportFact(1, commonMap);
                mainHandler.post(new DeliverTask(this, state, handle, showContext, requestToken, requestListener, object, leaseId));
            } else if ("terminal".equals(kind)) {
                handleTerminal(state, command);
            } else if ("release".equals(kind)) {
                long handle = command.optLong("handle", 0L);
                String reason = command.optString("reason", "release");
                PoolObject removed = (PoolObject) state.objects.remove(handle);
                state.leases.remove(handle);
                if (removed != null) {
                    // Fact 27 is reported only for these two release reasons.
                    if ("provider_invalid".equals(reason)
                            || "ttl_expired".equals(reason)) {
                        HashMap<String, Object> commonMap = new HashMap<>();
                        commonMap.put("ad_space_id", state.key.spaceId);
                        commonMap.put("ad_space_type", state.key.format);
                        commonMap.put("ad_track_id", removed.trackId);
                        ObservabilityDispatcher.reportFact(27, commonMap);
                    }
                    mainHandler.post(new ReleaseTask(removed));
                }
            } else if ("wake".equals(kind)) {
                // A missing at_ms defaults to now, which schedules the wake immediately.
                long wakeAtMs = command.optLong("at_ms", SystemClock.elapsedRealtime());
                if (wakeAtMs > 0L && !state.closed.get()) {
                    Runnable task = new WakeTask(this, state, wakeAtMs);
                    // Wakes are keyed by target time, so two wake commands for the same time
                    // schedule only one task.
                    if (state.wakeTasks.putIfAbsent(wakeAtMs, task) == null) {
                        // The target is on the elapsedRealtime clock but postAtTime takes an
                        // uptimeMillis time, so only the remaining delay is carried over; for
                        // example at_ms 10500 with elapsed 10000 and uptime 8000 posts at 8500.
                        long delay = Math.max(0L, wakeAtMs - SystemClock.elapsedRealtime());
                        // A null return is treated as not scheduled, and the entry is removed so a
                        // later wake for the same time can try again.
                        if (SchedulerNativeBridge.postAtTime(task, SystemClock.uptimeMillis() + delay) == null) {
                            state.wakeTasks.remove(wakeAtMs, task);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asynchronous form of sendLeaseEventSync; onAck is posted to the main thread only when the
     * core acknowledged this exact lease event.
     */
    public final void sendLeaseEvent(final PoolState state, final long handle, final long leaseId,
                                     final String event, final boolean providerValid, final Runnable onAck) {
        runOnRuntime(new Runnable() {
            @Override
            public void run() {
                if (sendLeaseEventSync(state, handle, leaseId, event, providerValid) && onAck != null) {
                    mainHandler.post(onAck);
                }
            }
        });
    }

    /**
     * Sends kind 8 and returns true only if the reply contains a lease_ack whose handle, lease id
     * and event all equal the ones sent.
     */
    public final boolean sendLeaseEventSync(PoolState state, long handle, long leaseId, String event, boolean providerValid) {
        JSONObject command = baseJson(state);
        try {
            command.put("handle", handle);
        } catch (Throwable ignored) {
        }
        try {
            command.put("lease_id", leaseId);
        } catch (Throwable ignored) {
        }
        try {
            command.put("event", event);
        } catch (Throwable ignored) {
        }
        try {
            command.put("provider_valid", providerValid);
        } catch (Throwable ignored) {
        }
        PoolCoreResult result = executeCore(state, 8, command, null);
        // A non-null result always has a body, since executeCore returns null otherwise.
        JSONArray commands = result == null ? null : result.body.optJSONArray("commands");
        if (commands == null) {
            return false;
        }
        for (int i = 0; i < commands.length(); i++) {
            JSONObject item = commands.optJSONObject(i);
            if (item == null || !"lease_ack".equals(item.optString("kind"))) {
                continue;
            }
            if (handle == item.optLong("handle")
                    && leaseId == item.optLong("lease_id")
                    && event.equals(item.optString("event"))) {
                // Every event other than "shown" ends the lease, so the matching AdShowContext is
                // removed; the two-argument remove leaves a newer lease for the same handle in
                // place.
                if (!"shown".equals(event)) {
                    AdShowContext context = (AdShowContext) state.leases.get(handle);
                    if (context != null && context.state == state && context.leaseId == leaseId) {
                        state.leases.remove(handle, context);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a failed load for the token as kind 6 with an empty object list; providerError is
     * true only on the path from onProviderFailed.
     */
    public final void failLoad(PoolState state, long loadToken, int errorCode, String message, boolean providerError) {
        JSONObject command = baseJson(state);
        try {
            command.put("load_token", loadToken);
        } catch (Throwable ignored) {
        }
        try {
            command.put("status", "failure");
        } catch (Throwable ignored) {
        }
        try {
            command.put("error_code", errorCode);
        } catch (Throwable ignored) {
        }
        try {
            command.put("error_message", message == null ? "" : message);
        } catch (Throwable ignored) {
        }
        try {
            command.put("provider_error", providerError);
        } catch (Throwable ignored) {
        }
        try {
            command.put("objects", new JSONArray());
        } catch (Throwable ignored) {
        }
        sendCommand(state, 6, command, null);
    }

    /**
     * Hands a loaded provider object to the runtime thread for binding; if the runtime cannot take
     * the task, the object is destroyed on the main thread so it is not left alive without a pool
     * entry.
     */
    public final void onProviderLoaded(final PoolState state, final long loadToken, final Object object) {
        if (runOnRuntime(new Runnable() {
            @Override
            public void run() {
                bindProvider(state, loadToken, object);
            }
        })) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                destroyAd(object);
            }
        });
    }

    /**
     * If the runtime cannot take the task, the failure is not reported to the core.
     */
    public final void onProviderFailed(final PoolState state, final long loadToken, final int errorCode, final String message) {
        runOnRuntime(new Runnable() {
            @Override
            public void run() {
                failLoad(state, loadToken, errorCode, message, true);
            }
        });
    }

    /**
     * Finds or creates the PoolObject for a provider object and reports it to the core as a
     * successful load for the token.
     */
    public final void bindProvider(PoolState state, long loadToken, final Object object) {
        if (object == null) {
            failLoad(state, loadToken, -1, "null provider object", false);
            return;
        }
        Result result = null;
        // Scans weak references newest first, dropping those whose object has been collected;
        // walking backwards keeps the indices of unvisited entries valid while removing.
        for (int i = state.objectRefs.size() - 1; i >= 0; i--) {
            ObjectRef ref = (ObjectRef) state.objectRefs.get(i);
            Object current = ref.reference.get();
            if (current == null) {
                state.objectRefs.remove(i);
                continue;
            }
            // Identity match: a provider object seen before keeps its earlier id. If that id is no
            // longer in objects, a fresh PoolObject is built with the old id and put back. In both
            // cases created is false.
            if (current == object) {
                PoolObject hit = (PoolObject) state.objects.get(ref.id);
                if (hit == null) {
                    hit = new PoolObject(ref.id, object, getTrackId(object));
                    state.objects.put(ref.id, hit);
                }
                result = new Result(hit, false);
                break;
            }
        }
        if (result == null) {
            // A provider object not seen before gets the next id from the pool's counter, which
            // also becomes its handle in later commands.
            long id = state.idCounter.incrementAndGet();
            PoolObject poolObject = new PoolObject(id, object, getTrackId(object));
            state.objectRefs.add(new ObjectRef(id, object));
            state.objects.put(id, poolObject);
            result = new Result(poolObject, true);
        }
        PoolObject poolObject = result.object;
        long handle = poolObject.id;
        JSONObject command = baseJson(state);
        try {
            command.put("load_token", loadToken);
        } catch (Throwable ignored) {
        }
        try {
            command.put("status", "success");
        } catch (Throwable ignored) {
        }
        JSONArray objects = new JSONArray();
        objects.put(poolObject.toJson());
        try {
            command.put("objects", objects);
        } catch (Throwable ignored) {
        }
        // If the core rejects the success, only an object created by this call is removed and
        // destroyed; a reused object stays in the pool.
        if (!sendCommand(state, 6, command, null)) {
            PoolObject removed = result.created ? (PoolObject) state.objects.remove(handle) : null;
            if (removed != null) {
                mainHandler.post(new DestroyTask(removed));
            }
        }
    }

    /**
     * Iterates over a copy because sendForeground can close a pool, and closePool removes it from
     * pools during the loop.
     */
    public final void sendForegroundToAll(boolean foreground) {
        ArrayList<PoolState> values = new ArrayList<>(pools.values());
        for (PoolState state : values) {
            sendForeground(state, foreground);
        }
    }

    @SuppressWarnings("unchecked")
    public final void sendForeground(PoolState state, boolean foreground) {
        if (state == null || state.closed.get()) {
            return;
        }
        JSONObject command = baseJson(state);
        try {
            command.put("foreground", foreground);
        } catch (Throwable ignored) {
        }
        JSONArray objects = new JSONArray();
        for (PoolObject object : (Collection<PoolObject>) state.objects.values()) {
            objects.put(object.toJson());
        }
        try {
            command.put("objects", objects);
        } catch (Throwable ignored) {
        }
        sendCommand(state, 9, command, null);
    }

    /**
     * Removes the listener for the token and, unless the outcome is "canceled", fails it on the
     * main thread with the core's public code and message plus a refresh delay; a canceled request
     * gets no callback.
     */
    public final void handleTerminal(PoolState state, JSONObject command) {
        long requestToken = command.optLong("request_token", 0L);
        final FailListener listener = (FailListener) state.listeners.remove(requestToken);
        if (listener != null && !"canceled".equals(command.optString("outcome"))) {
            // Defaults to 200003 when public_error_code is missing; the default message is used
            // only when public_error_message is absent, not when it is empty.
            final int errorCode = command.optInt("public_error_code", 200003);
            final String errorMessage = command.has("public_error_message")
                    ? command.optString("public_error_message", "")
                    : "无填充";
            final long refreshDelay = Math.max(0L, command.optLong("refresh_delay_ms", 0L));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailWithRefreshDelay(errorCode, errorMessage, refreshDelay);
                }
            });
        }
    }

    /**
     * Null listeners are ignored; otherwise onFail is always posted, so callers on the runtime
     * thread never run listener code inline.
     */
    public final void failListener(final FailListener listener, final int errorCode, final String message) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(errorCode, message);
            }
        });
    }

    /**
     * Common fields for every command; executeCore refreshes pool_id and now_ms, while
     * provider_ready is taken from the held context at build time.
     */
    public final JSONObject baseJson(PoolState state) {
        JSONObject object = new JSONObject();
        try {
            object.put("pool_id", state.poolId);
        } catch (Throwable ignored) {
        }
        long nowMs = SystemClock.elapsedRealtime();
        try {
            object.put("now_ms", nowMs);
        } catch (Throwable ignored) {
        }
        boolean providerReady = isActivityAlive();
        try {
            object.put("provider_ready", providerReady);
        } catch (Throwable ignored) {
        }
        return object;
    }

    /**
     * Returns false when the context has been collected or the check throws. A context with no
     * Activity in its wrapper chain, such as an application context, counts as alive.
     */
    public final boolean isActivityAlive() {
        try {
            Context context = contextRef.get();
            if (context == null) {
                return false;
            }
            // Unwrap the context to find a hosting Activity, if any.
            Activity activity = null;
            Context cursor = context;
            // Activity is itself a ContextWrapper, so it is tested inside the loop before
            // unwrapping further.
            while (cursor instanceof ContextWrapper) {
                if (cursor instanceof Activity) {
                    activity = (Activity) cursor;
                    break;
                }
                cursor = ((ContextWrapper) cursor).getBaseContext();
            }
            return activity == null || !ActivityStateUtils.isUnavailable(activity);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Compares by identity, so a context becomes stale once its lease is removed or replaced by a
     * newer AdShowContext for the same handle.
     */
    public static boolean isCurrentLease(MediationAutoPoolShell shell, AdShowContext context) {
        return context.state.leases.get(context.handle) == context;
    }

    /**
     * Reward, banner and interstitial objects answer through isValid; a splash object counts as
     * valid by type alone, and any other object or an exception yields false.
     */
    public static boolean isAdValid(Object object) {
        try {
            if (object instanceof DirichletRewardVideoAd) {
                return ((DirichletRewardVideoAd) object).isValid();
            }
            if (object instanceof DirichletBannerAd) {
                return ((DirichletBannerAd) object).isValid();
            }
            if (object instanceof DirichletInterstitialAd) {
                return ((DirichletInterstitialAd) object).isValid();
            }
            return object instanceof DirichletSplashAd;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Objects of other types are ignored and exceptions from destroy are swallowed, so callers can
     * pass any provider object.
     */
    public static void destroyAd(Object object) {
        try {
            if (object instanceof DirichletRewardVideoAd) {
                ((DirichletRewardVideoAd) object).destroy();
            } else if (object instanceof DirichletBannerAd) {
                ((DirichletBannerAd) object).destroy();
            } else if (object instanceof DirichletInterstitialAd) {
                ((DirichletInterstitialAd) object).destroy();
            } else if (object instanceof DirichletSplashAd) {
                ((DirichletSplashAd) object).destroy();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns an empty string when the type is unknown, the extra info is missing, or it has no
     * track_id entry.
     */
    public static String getTrackId(Object object) {
        try {
            Map<String, Object> extraInfo = null;
            if (object instanceof DirichletRewardVideoAd) {
                extraInfo = ((DirichletRewardVideoAd) object).getDirichletExtraInfo();
            } else if (object instanceof DirichletBannerAd) {
                extraInfo = ((DirichletBannerAd) object).getDirichletExtraInfo();
            } else if (object instanceof DirichletInterstitialAd) {
                extraInfo = ((DirichletInterstitialAd) object).getDirichletExtraInfo();
            } else if (object instanceof DirichletSplashAd) {
                extraInfo = ((DirichletSplashAd) object).getDirichletExtraInfo();
            }
            Object value = extraInfo == null ? null : extraInfo.get("track_id");
            return value == null ? "" : String.valueOf(value);
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * The keys written here are the same ones the load branch of handleCommands reads back when
     * rebuilding a request; a null request yields an empty object.
     */
    public static JSONObject requestToJson(DirichletAdRequest request) {
        JSONObject object = new JSONObject();
        if (request == null) {
            return object;
        }
        try {
            object.put("query", request.query);
        } catch (Throwable ignored) {
        }
        try {
            object.put("reward_user_id", request.userId);
        } catch (Throwable ignored) {
        }
        try {
            object.put("reward_extra", request.extra1);
        } catch (Throwable ignored) {
        }
        try {
            object.put("reward_name", request.rewardName);
        } catch (Throwable ignored) {
        }
        try {
            object.put("reward_amount", request.rewardAmount);
        } catch (Throwable ignored) {
        }
        try {
            object.put("accepted_width", request.expressViewAcceptedWidth);
        } catch (Throwable ignored) {
        }
        try {
            object.put("accepted_height", request.expressViewAcceptedHeight);
        } catch (Throwable ignored) {
        }
        try {
            object.put("accepted_image_width", request.expressImageAcceptedWidth);
        } catch (Throwable ignored) {
        }
        try {
            object.put("accepted_image_height", request.expressImageAcceptedHeight);
        } catch (Throwable ignored) {
        }
        try {
            object.put("mina_id", request.minaId);
        } catch (Throwable ignored) {
        }
        try {
            object.put("slide_interval_seconds", request.slideInternal);
        } catch (Throwable ignored) {
        }
        return object;
    }

    /**
     * Runs the task inline when already on the runtime thread, so nested calls complete before
     * returning; otherwise returns the result of posting, and callers treat false as the runtime
     * being unavailable.
     */
    public static boolean runOnRuntime(Runnable task) {
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        if (runtime.isOnRuntimeThread()) {
            task.run();
            return true;
        }
        return runtime.post(task);
    }

}
