/*
 * Builds analytics events as JSON and hands them to EventSender. reportFeatureData and reportEvent
 * check the type on the caller's thread, then post the building and sending to the handler from
 * MainHandler; reportSnapshots builds and sends on the calling thread. Feature-data events must
 * also pass a whitelist from AppContext, cached in the two static fields and rebuilt only when a
 * different array instance appears. Failures go to ErrorReporter under one tag and are never
 * thrown to the caller. Each entry point stamps its own event_source value.
 */
package com.lorradex.report;

import android.os.Handler;
import android.text.TextUtils;

import com.lorradex.app.AppContext;
import com.lorradex.core.StartState;
import com.lorradex.event.EventSender;
import com.lorradex.event.EventWhitelist;
import com.lorradex.meta.SourceTag;
import com.lorradex.model.ShowRecord;
import com.lorradex.monitor.ErrorReporter;
import com.lorradex.snapshot.DeviceSnapshot;
import com.lorradex.timing.SessionTimer;
import com.lorradex.timing.StartupTimer;
import com.lorradex.util.DeviceUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SourceTag(ids = {0, 1, 69, 46})
public class EventReporter {
    // Set built from the last whitelist array and paired with cachedArray; getAllowedEvents writes
    // both together under the class lock.
    public static volatile Set<String> cachedWhitelist;
    public static volatile JSONArray cachedArray;

    // Public wrapper over copyKeys: source keys overwrite target keys with the same name, so an
    // extra "type" or "ts" replaces the value set by reportEvent.
    public static void mergeInto(JSONObject target, JSONObject source) {
        copyKeys(target, source);
    }

    // The whitelist is checked before posting, so a rejected type does no work on the handler
    // thread; an empty type is dropped silently.
    public static void reportFeatureData(final String type, final String requestId, final String extraJson) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (!isEventAllowed(type)) {
            return;
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty requestId falls back to req_id inside extraJson: e.g. requestId ""
                    // with extraJson {"req_id":"r1","ad_slot_type":3} sends req_id "r1" and
                    // ad_slot_type 3.
                    String reqIdResolved = requestId;
                    int adSlotType = 0;
                    if (!TextUtils.isEmpty(extraJson)) {
                        // Malformed extraJson throws here, so the event is not sent and only the
                        // error is reported.
                        JSONObject extra = new JSONObject(extraJson);
                        adSlotType = extra.optInt("ad_slot_type", 0);
                        if (TextUtils.isEmpty(reqIdResolved)) {
                            reqIdResolved = extra.optString("req_id");
                        }
                    }
                    JSONObject root = new JSONObject();
                    root.putOpt("event_source", 2);
                    root.putOpt("type", type);
                    root.putOpt("ts", System.currentTimeMillis());
                    JSONObject adInfo = new JSONObject();
                    adInfo.putOpt("req_id", reqIdResolved);
                    adInfo.putOpt("ad_slot_type", adSlotType);
                    root.putOpt("ad_info", adInfo);
                    EventSender.getInstance().send(root);
                } catch (Throwable th) {
                    ErrorReporter.report("s_feature_data_v2", null, th);
                }
            }
        });
    }

    // Not filtered by the whitelist; extra is read when the task runs, not when it is posted, so
    // changes the caller makes in between are sent.
    public static void reportEvent(final String type, final JSONObject extra) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject root = new JSONObject();
                    root.putOpt("event_source", 5);
                    root.putOpt("type", type);
                    root.putOpt("ts", System.currentTimeMillis());
                    mergeInto(root, extra);
                    EventSender.getInstance().send(root);
                } catch (Throwable th) {
                    ErrorReporter.report("s_feature_data_v2", null, th);
                }
            }
        });
    }

    // Sends two separate events, each in its own try block, so a failed device snapshot still lets
    // the runtime snapshot go out. Each call advances the session counter and clears the
    // cold-start flag through buildRuntimeJson.
    public static void reportSnapshots(ShowRecord record, int reqType) {
        try {
            JSONObject root = new JSONObject();
            root.putOpt("event_source", 3);
            root.putOpt("type", "device_snapshot");
            root.putOpt("ts", System.currentTimeMillis());
            root.putOpt("device", DeviceSnapshot.capture());
            EventSender.getInstance().send(root);
        } catch (Throwable th) {
            ErrorReporter.report("s_feature_data_v2", null, th);
        }
        try {
            JSONObject root = new JSONObject();
            root.putOpt("event_source", 4);
            root.putOpt("type", "runtime_snapshot");
            root.putOpt("ts", System.currentTimeMillis());
            root.putOpt("runtime", buildRuntimeJson(record, reqType));
            EventSender.getInstance().send(root);
        } catch (Throwable th) {
            ErrorReporter.report("s_feature_data_v2", null, th);
        }
    }

    // A failure part way through is reported and the fields added so far are still returned, so
    // the runtime snapshot may be partial.
    private static JSONObject buildRuntimeJson(ShowRecord record, int reqType) {
        JSONObject json = new JSONObject();
        try {
            // start_type is 0 for the process's first snapshot (its cold start) and 1 after it;
            // session_ad_index counts the snapshots reported in this session.
            json.putOpt("start_type", StartState.coldStart.getAndSet(false) ? 0 : 1);
            json.putOpt("session_ad_index", DeviceUtils.sessionAdIndex.getAndIncrement());
            // show_time is present only when a record is given, and StartupTimer derives it from
            // the record's time.
            if (record != null) {
                long now = record.getTime();
                long showDuration = StartupTimer.getInstance().getShowDuration(now);
                json.putOpt("show_time", showDuration);
            }
            long sdkInitTs = StartupTimer.getInstance().getSdkInitTimestamp();
            json.putOpt("sdk_init_timestamp", sdkInitTs);
            long coldStartupTime = StartupTimer.getInstance().getColdStartupTime();
            json.putOpt("app_cold_startup_time", coldStartupTime);
            long useDuration = SessionTimer.getUseDuration();
            // The total is prior plus current use: e.g. prior 3000 and use 500 give
            // app_total_7_duration 3500 and app_use_7_duration 500.
            json.putOpt("app_total_7_duration", SessionTimer.getPriorDuration() + useDuration);
            json.putOpt("app_use_7_duration", useDuration);
            json.putOpt("start_session", SessionTimer.getStartSession());
            json.putOpt("req_type", reqType);
        } catch (Throwable th) {
            ErrorReporter.report("s_feature_data_v2", null, th);
        }
        return json;
    }

    private static void copyKeys(JSONObject target, JSONObject source) {
        if (target != null && source != null) {
            Iterator<String> iter = source.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Empty keys are skipped, and a key that fails is reported without stopping the
                // remaining keys.
                if (!TextUtils.isEmpty(key)) {
                    try {
                        target.putOpt(key, source.opt(key));
                    } catch (Throwable th) {
                        ErrorReporter.report("s_feature_data_v2", null, th);
                    }
                }
            }
        }
    }

    // With no handler the task is dropped and nothing is reported.
    private static void postTask(Runnable task) {
        Handler handler = MainHandler.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(task);
    }

    // A "*" entry allows every type; if reading the whitelist throws, the event is allowed.
    private static boolean isEventAllowed(String type) {
        try {
            Set<String> allowed = getAllowedEvents();
            if (allowed.contains("*")) {
                return true;
            }
            return allowed.contains(type);
        } catch (Throwable th) {
            ErrorReporter.report("s_feature_data_v2", null, th);
            return true;
        }
    }

    // 白名单数组未变化时复用已缓存的集合
    private static synchronized Set<String> getAllowedEvents() {
        JSONArray eventWhitelist = null;
        if (AppContext.getInstance() != null) {
            eventWhitelist = AppContext.getInstance().getEventWhitelist();
        }
        // Without a whitelist EventWhitelist.defaultEvents is used and the cache is left
        // untouched.
        if (eventWhitelist == null) {
            return EventWhitelist.defaultEvents;
        }
        // The array is compared by identity, so in-place changes to the same JSONArray are not
        // seen until a new instance is returned.
        if (cachedWhitelist != null && cachedArray == eventWhitelist) {
            return cachedWhitelist;
        }
        Set<String> events = new HashSet<String>();
        for (int i = 0; i < eventWhitelist.length(); i++) {
            String event = eventWhitelist.optString(i, null);
            if (!TextUtils.isEmpty(event)) {
                events.add(event);
            }
        }
        // Empty or missing entries are left out, so an array of only empty strings yields an empty
        // set that blocks every type.
        cachedWhitelist = events;
        cachedArray = eventWhitelist;
        return events;
    }
}
