/*
 * Drives MediationPoolCore directly with JSON commands, each sent with an integer kind, and checks
 * the list of commands the core answers with. open creates a pool and stores its id. call then
 * stamps that id and a caller-supplied clock, now_ms, into every later command, so TTL and load
 * timeouts are tested by passing times rather than waiting. kinds turns an answer into short
 * strings such as "terminal 200003" for comparison.
 */
package com.tapsdk.tapad.internal.runtime;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto-pool core's rules, command by command.
 */
public class MediationPoolCoreTest {

    final MediationPoolCore core = new MediationPoolCore();
    long poolId;

    /**
     * Adds the varargs as key-value pairs: even slots are String keys and odd slots their values.
     * A status of zero or below returns null, so tests read null as a refused command.
     */
    JSONArray call(int kind, long now, Object... keyValues) throws Exception {
        JSONObject command = new JSONObject().put("now_ms", now).put("pool_id", poolId);
        for (int i = 0; i < keyValues.length; i += 2) {
            command.put((String) keyValues[i], keyValues[i + 1]);
        }
        PoolCoreResult result = core.call(kind, command);
        return result.status > 0 ? result.body.getJSONArray("commands") : null;
    }

    void open() throws Exception {
        JSONObject open = new JSONObject().put("now_ms", 0L).put("space_id", "7").put("format", "reward")
                .put("scope_id", "android-1").put("load_request", new JSONObject());
        // Kind 1 opens the pool. Its body carries the pool_id that call stamps into later
        // commands.
        poolId = core.call(1, open).body.getLong("pool_id");
    }

    /** Each command as "kind" plus the named fields. */
    static List<String> kinds(JSONArray commands, String... fields) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < commands.length(); i++) {
            // Renders one command as its kind followed by the values of the requested fields it
            // has; a missing field is skipped, not printed as empty.
            StringBuilder line = new StringBuilder(commands.getJSONObject(i).getString("kind"));
            for (String field : fields) {
                if (commands.getJSONObject(i).has(field)) {
                    line.append(' ').append(commands.getJSONObject(i).get(field));
                }
            }
            out.add(line.toString());
        }
        return out;
    }

    long loadToken(JSONArray commands) throws Exception {
        // The first command of a preload answer carries the load token.
        return commands.getJSONObject(0).getLong("load_token");
    }

    JSONObject loaded(long handle) throws Exception {
        return new JSONObject().put("handle", handle);
    }

    @Test
    public void aFailedLoadEndsEveryWaitingRequest() throws Exception {
        open();
        // Two requests at time 0 wait on one load; its token sits in the second command of the
        // first answer. One failed result for that token ends both requests, each with public code
        // 200003.
        JSONArray first = call(5, 0L);
        call(5, 0L);
        long token = first.getJSONObject(1).getLong("load_token");
        JSONArray failed = call(6, 5L, "load_token", token, "status", "failure", "error_code", 200003,
                "error_message", "无填充", "provider_error", true);
        assertEquals(List.of("terminal 200003", "terminal 200003"), kinds(failed, "public_error_code"));
    }

    @Test
    public void leaseEventsAreAcknowledgedAndEndTheLease() throws Exception {
        open();
        JSONArray request = call(5, 0L);
        JSONArray success = call(6, 5L, "load_token", request.getJSONObject(1).getLong("load_token"),
                "status", "success", "objects", new JSONArray().put(loaded(1)));
        // A successful load answers with a wake and a deliver of handle 1 from the network. The
        // deliver carries the lease id that later lease events must quote.
        assertEquals(List.of("wake", "deliver 1 network"), kinds(success, "handle", "load_source"));
        long lease = success.getJSONObject(1).getLong("lease_id");
        // An event quoting a lease id that is not the current one gets no commands. The right id
        // is acknowledged, and an evict also releases the ad with reason provider_invalid.
        assertEquals(List.of(), kinds(call(8, 9L, "handle", 1L, "lease_id", lease + 100, "event", "shown")));
        assertEquals(List.of("lease_ack shown"), kinds(call(8, 9L, "handle", 1L, "lease_id", lease, "event", "shown"), "event"));
        assertEquals(List.of("lease_ack evict", "release provider_invalid"),
                kinds(call(8, 9L, "handle", 1L, "lease_id", lease, "event", "evict"), "event", "reason"));
    }

    @Test
    public void wakesReleaseExpiredAdsAndTimeOutLoads() throws Exception {
        open();
        JSONArray preload = call(4, 0L);
        JSONArray success = call(6, 0L, "load_token", loadToken(preload), "status", "success",
                "objects", new JSONArray().put(loaded(1)));
        // The ad loaded at time 0, so the wake scheduled after success is due at exactly TTL_MS.
        assertEquals(MediationPoolCore.TTL_MS, success.getJSONObject(0).getLong("at_ms"));
        // One millisecond before TTL_MS the wake does nothing; at TTL_MS it releases the ad with
        // ttl_expired.
        assertEquals(List.of(), kinds(call(7, MediationPoolCore.TTL_MS - 1)));
        assertEquals(List.of("release ttl_expired"), kinds(call(7, MediationPoolCore.TTL_MS), "reason"));
        // A request at TTL_MS starts a new load. A wake LOAD_TIMEOUT_MS later ends it with outcome
        // timeout.
        long late = call(5, MediationPoolCore.TTL_MS).getJSONObject(1).getLong("load_token");
        assertEquals(List.of("terminal timeout"),
                kinds(call(7, MediationPoolCore.TTL_MS + MediationPoolCore.LOAD_TIMEOUT_MS), "outcome"));
        // A result no load awaits any more is refused: the shell destroys its ads.
        assertEquals(null, call(6, MediationPoolCore.TTL_MS + MediationPoolCore.LOAD_TIMEOUT_MS,
                "load_token", late, "status", "success", "objects", new JSONArray().put(loaded(2))));
    }

    @Test
    public void aClosedPoolIsUnknown() throws Exception {
        open();
        // Closes the pool. core.call is used directly so the UNKNOWN_POOL status can be read,
        // since call would turn it into null.
        call(12, 0L);
        assertEquals(MediationPoolCore.UNKNOWN_POOL,
                core.call(5, new JSONObject().put("now_ms", 1L).put("pool_id", poolId)).status);
    }
}
