/*
 * Runs one mediation request as a Runnable. It reads the ad format, the ready network values and
 * the space id from the payload, and finds that space in ConfigHolder's mediation config. It keeps
 * each source whose network is in the ready list and whose loader class for the format can be
 * loaded. The result, or a failure with the same request_seq, goes to the onMediationRuntimeResult
 * callback registered on the runtime.
 */
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.AdFormat;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.config.ConfigHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One mediation request, in plain Java where the product had a native core: it picks the space's
 * sources whose network is ready and has a loader for the format, and answers through the
 * onMediationRuntimeResult callback, with 200003 when no source is left.
 */
public final class MediationRequestTask implements Runnable {

    /**
     * Process-wide counter, so each successful mediation takes the next schedule_id, starting at
     * 1.
     */
    private static final AtomicLong SCHEDULES = new AtomicLong();

    public final DirichletRuntime runtime;
    public final JSONObject payload;
    public final int requestSeq;

    public MediationRequestTask(DirichletRuntime runtime, JSONObject payload, int requestSeq) {
        this.runtime = runtime;
        this.payload = payload;
        this.requestSeq = requestSeq;
    }

    @Override
    public void run() {
        JSONObject result;
        try {
            result = mediate();
        } catch (JSONException e) {
            // A missing or mistyped payload field gives a -9661 failure result instead of no
            // callback.
            result = failure(-9661, "invalid_request");
        }
        runtime.invokeCallback("onMediationRuntimeResult", result);
    }

    private JSONObject mediate() throws JSONException {
        AdFormat format = AdFormat.valueOf(payload.getString("ad_format"));
        JSONArray ready = payload.optJSONArray("ready_networks");
        JSONObject space = findSpace(payload.getLong("space_id"));
        // An unknown space gives no sources, so configs stays empty and the 200003 failure returns
        // before space is read again.
        JSONArray sources = space == null ? null : space.optJSONArray("sources");
        JSONArray configs = new JSONArray();
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            AdNetworkType network = AdNetworkType.getAdNetworkForValue(source.optInt("network"));
            // A source needs all three: a known network value, that value among ready_networks,
            // and a loader class that resolves. Kept sources stay in config order.
            if (network != null && contains(ready, network.value) && hasLoader(network, format)) {
                configs.put(source);
            }
        }
        if (configs.length() == 0) {
            return failure(200003, "无填充");
        }
        // request_seq echoes the task's sequence so the result handler can match the waiting load;
        // timeout_ms falls back to 3000 when the space sets none.
        return new JSONObject()
                .put("request_seq", requestSeq)
                .put("ad_request_id", UUID.randomUUID().toString())
                .put("schedule_id", SCHEDULES.incrementAndGet())
                .put("report_enabled", true)
                .put("timeout_ms", space.optLong("timeout_ms", 3000L))
                .put("configs", configs);
    }

    private JSONObject failure(int code, String reason) {
        try {
            return new JSONObject().put("request_seq", requestSeq).put("error_code", code)
                    .put("error_reason", reason);
        } catch (JSONException e) {
            // Putting an int and two strings under fixed keys is not expected to fail, so any
            // JSONException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject findSpace(long spaceId) {
        JSONArray spaces = ConfigHolder.STORE.mediationConfig.optJSONArray("spaces");
        for (int i = 0; spaces != null && i < spaces.length(); i++) {
            JSONObject space = spaces.optJSONObject(i);
            if (space != null && space.optLong("space_id") == spaceId) {
                return space;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray values, int value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasLoader(AdNetworkType network, AdFormat format) {
        try {
            // Loading the class checks whether the network's adapter is present in the app; a
            // missing class drops the source instead of failing the request.
            Class.forName(network.loaderClassName(format));
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
