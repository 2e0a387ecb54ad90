package com.tapsdk.tapad.group;

import com.tapsdk.tapad.internal.runtime.WasmModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The shell's side of one pool: its waiting consumers, ads, leases and wake timers. Used on the
 * runtime thread, but for the leases, which the main thread reads.
 */
final class PoolState {

    final PoolKey key;
    final long poolId;
    final WasmModule core;
    final AtomicBoolean closed = new AtomicBoolean();
    final Map<Long, FailListener> listeners = new HashMap<>();
    final Map<Long, PoolObject> objects = new HashMap<>();
    final Map<Long, AdShowContext> leases = new ConcurrentHashMap<>();
    final Map<Long, Runnable> wakeTasks = new ConcurrentHashMap<>();
    final List<ObjectRef> objectRefs = new ArrayList<>();
    final AtomicLong idCounter = new AtomicLong();

    PoolState(PoolKey key, long poolId, WasmModule core) {
        this.key = key;
        this.poolId = poolId;
        this.core = core;
    }
}
