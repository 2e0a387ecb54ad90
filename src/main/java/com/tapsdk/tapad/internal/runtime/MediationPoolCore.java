package com.tapsdk.tapad.internal.runtime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The auto-pool core ("core" module), in plain Java where the product ran a compiled one. It
 * keeps a pool per scope, space and format: cached ads with their lease and age, waiting
 * requests, one load at a time, and answers each command kind with the commands the shell
 * carries out. Kinds: 1 open, 4 preload, 5 request, 6 load result, 7 wake, 8 lease event,
 * 9 foreground, 12 close. While the app is in the background, loads wait for its return. Times
 * are on the elapsedRealtime clock.
 */
final class MediationPoolCore implements WasmModule {

    /** How long a cached ad stays usable. */
    static final long TTL_MS = 30 * 60 * 1000L;
    /** How long a load may take before its waiting requests fail. */
    static final long LOAD_TIMEOUT_MS = 10_000L;
    static final int UNKNOWN_POOL = -9811;

    /** A cached ad: when it arrived, and its lease (0: free). */
    static final class Entry {
        final long seenAt;
        long leaseId;

        Entry(long seenAt) {
            this.seenAt = seenAt;
        }
    }

    static final class Pool {
        final long id;
        final String key;
        final long spaceId;
        final String format;
        JSONObject loadRequest = new JSONObject();
        boolean foreground = true;
        final LinkedHashMap<Long, Entry> entries = new LinkedHashMap<>();
        final ArrayDeque<Long> waiting = new ArrayDeque<>();
        long loadToken;
        long loadDeadline;

        Pool(long id, String key, long spaceId, String format) {
            this.id = id;
            this.key = key;
            this.spaceId = spaceId;
            this.format = format;
        }
    }

    private final Map<String, Pool> byKey = new HashMap<>();
    private final Map<Long, Pool> byId = new HashMap<>();
    private long ids;

    @Override
    public synchronized PoolCoreResult call(int kind, JSONObject command) {
        try {
            long now = command.getLong("now_ms");
            if (kind == 1) {
                return open(command);
            }
            Pool pool = byId.get(command.optLong("pool_id"));
            if (pool == null) {
                return new PoolCoreResult(UNKNOWN_POOL, null);
            }
            JSONArray out = new JSONArray();
            switch (kind) {
                case 4:
                    takeRequest(pool, command);
                    if (free(pool) == null) {
                        startLoad(pool, out, now);
                    }
                    break;
                case 5:
                    takeRequest(pool, command);
                    dropInvalid(pool, command.optJSONArray("objects"), out);
                    long token = ++ids;
                    out.put(new JSONObject().put("kind", "request_opened").put("request_token", token));
                    pool.waiting.add(token);
                    serve(pool, out, "cache");
                    if (!pool.waiting.isEmpty()) {
                        startLoad(pool, out, now);
                    }
                    break;
                case 6:
                    if (!loaded(pool, command, out, now)) {
                        return new PoolCoreResult(-1, null);
                    }
                    break;
                case 7:
                    wake(pool, out, now);
                    break;
                case 8:
                    lease(pool, command, out);
                    break;
                case 9:
                    pool.foreground = command.optBoolean("foreground", true);
                    dropInvalid(pool, command.optJSONArray("objects"), out);
                    if (pool.foreground && !pool.waiting.isEmpty()) {
                        startLoad(pool, out, now);
                    }
                    break;
                case 12:
                    byId.remove(pool.id);
                    byKey.remove(pool.key);
                    break;
                default:
                    return new PoolCoreResult(-1, null);
            }
            return new PoolCoreResult(1, new JSONObject().put("commands", out));
        } catch (JSONException e) {
            return new PoolCoreResult(-1, null);
        }
    }

    /** The pool of this scope, space and format, made on first open. */
    private PoolCoreResult open(JSONObject command) throws JSONException {
        long spaceId = Long.parseLong(command.getString("space_id"));
        String format = command.getString("format");
        String key = command.getString("scope_id") + "/" + spaceId + "/" + format;
        Pool pool = byKey.get(key);
        if (pool == null) {
            pool = new Pool(++ids, key, spaceId, format);
            byKey.put(key, pool);
            byId.put(pool.id, pool);
        }
        pool.foreground = command.optBoolean("foreground", true);
        takeRequest(pool, command);
        return new PoolCoreResult(1, new JSONObject().put("pool_id", pool.id).put("commands", new JSONArray()));
    }

    private static void takeRequest(Pool pool, JSONObject command) throws JSONException {
        JSONObject request = command.optJSONObject("load_request");
        if (request != null) {
            pool.loadRequest = new JSONObject(request.toString()).put("space_id", pool.spaceId);
        }
    }

    private static Long free(Pool pool) {
        for (Map.Entry<Long, Entry> entry : pool.entries.entrySet()) {
            if (entry.getValue().leaseId == 0L) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Leases free ads to waiting requests, oldest first. */
    private void serve(Pool pool, JSONArray out, String source) throws JSONException {
        Long handle;
        while (!pool.waiting.isEmpty() && (handle = free(pool)) != null) {
            long leaseId = ++ids;
            pool.entries.get(handle).leaseId = leaseId;
            long refresh = "banner".equals(pool.format)
                    ? pool.loadRequest.optInt("slide_interval_seconds", 30) * 1000L : 0L;
            out.put(new JSONObject().put("kind", "deliver").put("request_token", pool.waiting.poll())
                    .put("handle", handle).put("lease_id", leaseId).put("refresh_delay_ms", refresh)
                    .put("load_source", source));
        }
    }

    /** One load at a time, and none while the app is in the background. */
    private void startLoad(Pool pool, JSONArray out, long now) throws JSONException {
        if (pool.loadToken != 0L || !pool.foreground) {
            return;
        }
        pool.loadToken = ++ids;
        pool.loadDeadline = now + LOAD_TIMEOUT_MS;
        out.put(new JSONObject().put("kind", "load").put("load_token", pool.loadToken)
                .put("load_request", pool.loadRequest).put("deadline_ms", pool.loadDeadline));
        out.put(new JSONObject().put("kind", "wake").put("at_ms", pool.loadDeadline));
    }

    /**
     * A load's result: its ads join the pool, or its waiting requests fail with its error. False
     * refuses a result whose load is no longer awaited, so the shell destroys its ads.
     */
    private boolean loaded(Pool pool, JSONObject command, JSONArray out, long now) throws JSONException {
        if (command.optLong("load_token") != pool.loadToken || pool.loadToken == 0L) {
            return false;
        }
        pool.loadToken = 0L;
        if ("success".equals(command.optString("status"))) {
            JSONArray objects = command.optJSONArray("objects");
            for (int i = 0; objects != null && i < objects.length(); i++) {
                pool.entries.putIfAbsent(objects.getJSONObject(i).getLong("handle"), new Entry(now));
            }
            out.put(new JSONObject().put("kind", "wake").put("at_ms", now + TTL_MS));
            serve(pool, out, "network");
            return true;
        }
        JSONObject terminal = new JSONObject().put("kind", "terminal").put("outcome", "failed")
                .put("reason", command.optString("error_message"));
        if (command.optBoolean("provider_error")) {
            terminal.put("public_error_code", command.optInt("error_code"))
                    .put("public_error_message", command.optString("error_message"));
        }
        failWaiting(pool, out, terminal);
        return true;
    }

    private static void failWaiting(Pool pool, JSONArray out, JSONObject terminal) throws JSONException {
        while (!pool.waiting.isEmpty()) {
            out.put(new JSONObject(terminal.toString()).put("request_token", pool.waiting.poll()));
        }
    }

    /** Free ads past their TTL are released; a load past its deadline fails its requests. */
    private void wake(Pool pool, JSONArray out, long now) throws JSONException {
        for (Iterator<Map.Entry<Long, Entry>> it = pool.entries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, Entry> entry = it.next();
            if (entry.getValue().leaseId == 0L && now - entry.getValue().seenAt >= TTL_MS) {
                it.remove();
                out.put(new JSONObject().put("kind", "release").put("handle", entry.getKey())
                        .put("reason", "ttl_expired"));
            }
        }
        if (pool.loadToken != 0L && now >= pool.loadDeadline) {
            pool.loadToken = 0L;
            failWaiting(pool, out, new JSONObject().put("kind", "terminal").put("outcome", "timeout")
                    .put("reason", "load_timeout"));
        }
    }

    /**
     * Acknowledges a lease event; any event but "shown" ends the lease and releases its ad
     * ("evict" as no longer valid).
     */
    private static void lease(Pool pool, JSONObject command, JSONArray out) throws JSONException {
        long handle = command.getLong("handle");
        long leaseId = command.getLong("lease_id");
        String event = command.getString("event");
        Entry entry = pool.entries.get(handle);
        if (entry == null || entry.leaseId != leaseId) {
            return;
        }
        out.put(new JSONObject().put("kind", "lease_ack").put("handle", handle).put("lease_id", leaseId)
                .put("event", event));
        if (!"shown".equals(event)) {
            pool.entries.remove(handle);
            out.put(new JSONObject().put("kind", "release").put("handle", handle)
                    .put("reason", "evict".equals(event) ? "provider_invalid" : "consumed"));
        }
    }

    /** Free ads the shell reports as no longer valid are released. */
    private static void dropInvalid(Pool pool, JSONArray objects, JSONArray out) throws JSONException {
        for (int i = 0; objects != null && i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            long handle = object.getLong("handle");
            Entry entry = pool.entries.get(handle);
            if (!object.optBoolean("provider_valid", true) && entry != null && entry.leaseId == 0L) {
                pool.entries.remove(handle);
                out.put(new JSONObject().put("kind", "release").put("handle", handle)
                        .put("reason", "provider_invalid"));
            }
        }
    }
}
