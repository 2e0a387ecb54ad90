package com.tapsdk.tapad.internal.runtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.internal.RuntimeTask;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's runtime, in plain Java where the product had a native one: a runtime thread for
 * mediation and the auto pool, a bridge thread for notices, the loaded modules by name and the
 * host callbacks the runtime answers through.
 */
public final class DirichletRuntime {

    private static final DirichletRuntime INSTANCE = new DirichletRuntime();

    private final Handler runtime = start("dirichlet-runtime");
    private final Handler bridge = start("dirichlet-bridge");
    private final Map<String, WasmModule> modules = new ConcurrentHashMap<>();
    private final Map<String, AdapterConsumer<JSONObject>> callbacks = new ConcurrentHashMap<>();

    private DirichletRuntime() {
    }

    private static Handler start(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static DirichletRuntime getInstance() {
        return INSTANCE;
    }

    public void registerCallback(String name, AdapterConsumer<JSONObject> handler) {
        callbacks.put(name, handler);
    }

    /** Hands a result to the named host callback; false when none is registered. */
    public boolean invokeCallback(String name, JSONObject result) {
        AdapterConsumer<JSONObject> handler = callbacks.get(name);
        if (handler == null) {
            return false;
        }
        handler.accept(result);
        return true;
    }

    public boolean submit(RuntimeTask task) {
        return post(task);
    }

    /** The module of this name, the same instance on every call. */
    public WasmModule getModule(String name) {
        if (!"core".equals(name)) {
            throw new IllegalArgumentException("no runtime module " + name);
        }
        return modules.computeIfAbsent(name, key -> new MediationPoolCore());
    }

    public boolean isOnRuntimeThread() {
        return runtime.getLooper() == Looper.myLooper();
    }

    /** False when the task was not queued and will not run. */
    public boolean post(Runnable task) {
        return runtime.post(task);
    }

    public boolean isBridgeThread() {
        return bridge.getLooper() == Looper.myLooper();
    }

    public boolean postToBridge(Runnable task) {
        return bridge.post(task);
    }

    /** Runs the task on the runtime thread at this uptime; false when refused. */
    public boolean postAtTime(Runnable task, long uptimeMs) {
        return runtime.postAtTime(task, uptimeMs);
    }

    public void cancel(Runnable task) {
        runtime.removeCallbacks(task);
    }
}
