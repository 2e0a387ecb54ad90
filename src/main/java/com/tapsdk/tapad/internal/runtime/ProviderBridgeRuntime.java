package com.tapsdk.tapad.internal.runtime;

import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.runtime.mediation.MediationSource;
import com.tapsdk.tapad.internal.telemetry.NetworkStateMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bid and notice bridge, in plain Java where the product had a shared native core: it
 * accepts bids and settlements, answers which win, loss and no-fill notices a network gets and
 * with which prices, drives a reward ad's callbacks, and builds telemetry facts.
 */
public final class ProviderBridgeRuntime {

    /** An accepted bid, by the ad's track id. */
    static final class Bid {
        final long price;
        volatile MediationSource source;
        final Set<String> noticed = Collections.synchronizedSet(new HashSet<>());

        Bid(long price) {
            this.price = price;
        }
    }

    /** A settled load: its winning price and the attempts that filled. */
    static final class Load {
        final long winningPrice;
        final Set<Long> filled;

        Load(long winningPrice, Set<Long> filled) {
            this.winningPrice = winningPrice;
            this.filled = filled;
        }
    }

    private static final Map<String, Bid> BIDS = new ConcurrentHashMap<>();
    private static final Map<String, Load> LOADS = new ConcurrentHashMap<>();
    /** Per reward ad: whether it was rewarded, and closed. */
    private static final Map<String, boolean[]> REWARDS = new ConcurrentHashMap<>();
    private static final WasmModule PROVIDER = ProviderBridgeRuntime::telemetry;

    private ProviderBridgeRuntime() {
    }

    /**
     * Accepts a bid that is not negative and came before its deadline (0: none).
     */
    public static Boolean evaluateBid(String placementId, int index, long startTime, int level, long price,
                                      long deadline, String adTrackId, String slotId, String adnExtraInfo) {
        if (adTrackId == null || adTrackId.isEmpty()) {
            return null;
        }
        if (price < 0L || (deadline > 0L && SystemClock.uptimeMillis() > deadline)) {
            return Boolean.FALSE;
        }
        BIDS.put(adTrackId, new Bid(price));
        return Boolean.TRUE;
    }

    /**
     * A settlement is accepted for an accepted bid when the winner pays no more than it bid and
     * a loser lost to no less than it bid.
     */
    public static boolean accepts(MediationSource source, boolean won, String bidId, long bidPrice, long amount) {
        Bid bid = bidId == null ? null : BIDS.get(bidId);
        if (bid == null || source == null || amount < 0L || (won ? amount > bidPrice : amount < bidPrice)) {
            return false;
        }
        bid.source = source;
        return true;
    }

    /** Keeps what the no-fill notices of a settled load need. */
    public static void recordLoad(String adRequestId, long winningPrice, Set<Long> filledAttempts) {
        LOADS.put(adRequestId, new Load(winningPrice, filledAttempts));
    }

    /**
     * One notice per ad and phase. Settlement prices come from the ad's settled source; media
     * prices from the app's request, the ad's own bid filling the other side.
     */
    public static JSONObject queryNotice(String adTrackId, boolean settlement, boolean win, JSONObject request) {
        try {
            Bid bid = adTrackId == null ? null : BIDS.get(adTrackId);
            MediationSource source = bid == null ? null : bid.source;
            if (bid == null || (settlement && source == null)) {
                return refuse("unknown_ad");
            }
            if (!bid.noticed.add(settlement ? "settlement" : "media")) {
                return refuse("duplicate_notice");
            }
            JSONObject notice = new JSONObject().put("provider_loss_reason", 1);
            if (settlement) {
                notice.put("winning_price", source.winningPrice)
                        .put("highest_losing_price", source.highestLosingPrice)
                        .put("provider_source", source.winnerNetwork == AdNetworkType.AD_GDT.value ? "1" : "2");
            } else if (win) {
                notice.put("winning_price", bid.price)
                        .put("highest_losing_price", request.optLong("highest_losing_price"))
                        .put("provider_source", "1");
            } else {
                notice.put("winning_price", request.optLong("winning_price"))
                        .put("highest_losing_price", bid.price)
                        .put("provider_source",
                                AdNetworkType.AD_GDT.getName().equals(request.optString("winner_name")) ? "1" : "2");
                String reason = request.optString("loss_reason");
                if (reason.matches("\\d{1,9}")) {
                    notice.put("provider_loss_reason", Integer.parseInt(reason));
                }
            }
            return new JSONObject().put("notify_provider", true).put("provider_notice", notice);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject refuse(String error) throws JSONException {
        return new JSONObject().put("notify_provider", false).put("provider_notice_error", error);
    }

    /**
     * No-fill notices for the load's attempts that returned no ad, carrying the winning price;
     * null when the load is unknown.
     */
    public static JSONArray queryNotices(String adRequestId, JSONArray items, boolean enabled) {
        Load load = adRequestId == null ? null : LOADS.remove(adRequestId);
        if (load == null) {
            return null;
        }
        JSONArray notices = new JSONArray();
        try {
            for (int i = 0; enabled && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                long attemptId = item.getLong("attempt_id");
                if (load.filled.contains(attemptId)) {
                    continue;
                }
                notices.put(new JSONObject()
                        .put("attempt_id", attemptId)
                        .put("route_key", item.getInt("route_key"))
                        .put("provider_notice", new JSONObject()
                                .put("winning_price", load.winningPrice)
                                .put("provider_loss_reason", 2)
                                .put("provider_source", "3"))
                        .put("fields", new JSONObject()
                                .put("ad_request_id", adRequestId)
                                .put("attempt_id", attemptId)));
            }
        } catch (JSONException e) {
            return null;
        }
        return notices;
    }

    /**
     * A reward ad's events and the commands they give: show, click, one reward (verified by the
     * server when the request has a user id), one close, and the session's disposal on destroy.
     * Every event is answered, synchronously.
     */
    public static void dispatch(JSONObject event, AdapterConsumer<JSONObject> callback) {
        String trackId = event.optString("track_id");
        boolean[] state = REWARDS.computeIfAbsent(trackId, key -> new boolean[2]);
        String name;
        JSONObject payload = new JSONObject();
        JSONObject command = new JSONObject();
        try {
            switch (event.optString("event")) {
                case "show":
                    name = "onAdShow";
                    break;
                case "click":
                    // With the Ionia marker on, the click marks it before it reaches the app.
                    if (IoniaManager.INSTANCE.enabled) {
                        callback.accept(new JSONObject().put("name", "recordIoniaClickMarker")
                                .put("payload", new JSONObject()));
                    }
                    name = "onAdClick";
                    break;
                case "reward":
                    synchronized (state) {
                        name = state[0] ? "noop" : "onRewardVerify";
                        state[0] = true;
                    }
                    for (String key : new String[] {"success", "amount", "name", "code", "message", "reward_source"}) {
                        payload.put(key, event.opt(key));
                    }
                    // The server verifies the reward of a request that names its user.
                    command.put("submit_reward_verification", !event.optString("user_id").isEmpty());
                    break;
                case "provider_close":
                    name = "evaluateProviderClose";
                    break;
                case "close":
                    synchronized (state) {
                        name = state[1] ? "noop" : "onAdClose";
                        state[1] = true;
                    }
                    break;
                case "destroy":
                    REWARDS.remove(trackId);
                    name = "disposeRewardSession";
                    break;
                default:
                    name = "noop";
                    break;
            }
            command.put("name", name).put("payload", payload);
        } catch (JSONException e) {
            return;
        }
        callback.accept(command);
    }

    /** A self-rendered reward session as bytes: its kind, key, title and price. */
    public static byte[] encodeSession(String kind, String sessionKey, AdapterNativeRewardSession session, long flags) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("kind", kind);
        fields.put("key", sessionKey);
        fields.put("title", session.getTitle());
        fields.put("price", session.getPrice());
        fields.put("flags", flags);
        return new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The module that builds telemetry facts. */
    public static WasmModule provider() {
        return PROVIDER;
    }

    public static RuntimeResult invoke(WasmModule provider, JSONObject body, int op) {
        PoolCoreResult result = MediationPoolCoreBridge.invoke(provider, body, op);
        return new RuntimeResult(result.status, result.body);
    }

    /**
     * Op 103 builds a fact from its code and fields: the fields with the code, time, OS and
     * network type, and the fact's event hash. Op 117 resolves fields: those with a value.
     */
    static PoolCoreResult telemetry(int op, JSONObject body) {
        try {
            JSONObject fields = body.optJSONObject("fields");
            if (fields == null) {
                return new PoolCoreResult(-9617, null);
            }
            JSONObject out = new JSONObject();
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!fields.isNull(key)) {
                    out.put(key, fields.get(key));
                }
            }
            if (op == 117) {
                return new PoolCoreResult(1, new JSONObject().put("fields", out));
            }
            if (op != 103 || body.optInt("fact_code") <= 0) {
                return new PoolCoreResult(-9617, null);
            }
            int code = body.getInt("fact_code");
            out.put("fact_code", code)
                    .put("event_time_ms", body.optLong("event_time_ms"))
                    .put("os_type", body.optString("os_type"))
                    .put("network_type", NetworkStateMonitor.INSTANCE.networkType);
            return new PoolCoreResult(1, new JSONObject().put("fields", out)
                    .put("event_hash", String.format("%08x", ("adn_fact_" + code).hashCode()))
                    .put("telemetry_events", new JSONArray()));
        } catch (JSONException e) {
            return new PoolCoreResult(-9617, null);
        }
    }

    /** Sends a built telemetry event: the upload server is not rebuilt, so it is logged. */
    public static RuntimeResponse send(int op, JSONObject body) {
        Log.i("DirichletTelemetry", "send op=" + op + " " + body);
        return new RuntimeResponse(1, body);
    }
}
