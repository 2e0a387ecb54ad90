/*
 * Runs the report library end to end inside the example activity. It parses fixed JSON rules,
 * functions and strategies and prints the env info. A JDK HttpServer on a free loopback port
 * receives the event reports, and the job waits up to ten seconds for them before printing. It
 * then sends a request that gets an HTTP 500, and asks for two permissions three times, answering
 * grant, deny and no answer at all. AppContext.init has to run before the reports and prompts.
 */
package com.tapsdk.tapad.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.lorradex.app.AppContext;
import com.lorradex.config.RuleConfig;
import com.lorradex.config.StrategyConfig;
import com.lorradex.core.AppManager;
import com.lorradex.event.EventSender;
import com.lorradex.http.HttpRequestBuilder;
import com.lorradex.model.ShowRecord;
import com.lorradex.report.ConfigParser;
import com.lorradex.report.EnvInfo;
import com.lorradex.report.EventReporter;
import com.lorradex.report.StrategyParser;
import com.lorradex.request.ITTHttpCallback;
import com.lorradex.request.ITTPermissionCallback;
import com.lorradex.request.PermissionHelper;
import com.lorradex.request.RequestSender;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example job "report": the report library's parsers, env info, event reports to a receiver
 * on this machine, an HTTP error, and a permission asked three times.
 */
final class ReportJob {

    /**
     * The second rule carries only an id, so the output shows how missing rate and window fields
     * come out; a null window prints as "none".
     */
    static final String RULES = "[{\"ruleId\":\"r1\",\"rate\":0.5,\"config\":{\"groupBy\":\"slot\","
            + "\"window\":{\"type\":\"sliding\",\"time\":60000,\"bucketSize\":1000}}},{\"ruleId\":\"r2\"}]";
    static final String FUNCTIONS = "[{\"function\":\"concat\",\"as\":\"c\",\"fields\":[\"a\",\"b\"]}]";
    static final String STRATEGIES = "[{\"strategyId\":\"s1\",\"dependStrategyIds\":[\"s0\",\"\"],"
            + "\"config\":{\"functions\":[{\"functionEL\":\"r1.count > 3\",\"as\":\"hot\"}]}}]";

    static void print(String line) {
        System.out.println(line);
    }

    static void run() throws Exception {
        // This first activity is never set up; it only supplies the Application for
        // AppContext.init, which registers the lifecycle callbacks.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).get();
        AppContext.init(activity.getApplication());
        // Built after init, so its resume reaches those callbacks and makes it the current
        // activity.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AppManager.getInstance().useMediation = true;

        for (RuleConfig rule : ConfigParser.parseRules(new JSONArray(RULES))) {
            print("rule " + rule.getRuleId() + " rate=" + rule.getRate() + " window="
                    + (rule.getWindow() == null ? "none" : rule.getWindow().getType() + "/" + rule.getWindow().getTime()));
        }
        print("custom functions " + ConfigParser.parseCustomFunctions(new JSONArray(FUNCTIONS)).size());
        for (StrategyConfig strategy : StrategyParser.parseStrategies(new JSONArray(STRATEGIES))) {
            print("strategy " + strategy.getStrategyId() + " version=" + strategy.getVersion()
                    + " depends=" + strategy.getDependStrategyIds());
        }
        print("env " + EnvInfo.getEnvJson());

        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/events", exchange -> {
            // Each request body is stored as one string; the list copes with the server thread
            // adding while the main thread reads its size and iterates.
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, 200, "ok");
        });
        receiver.createContext("/fail", exchange -> answer(exchange, 500, ""));
        receiver.start();
        String base = "http://127.0.0.1:" + receiver.getAddress().getPort();
        // Pointing the static upload URL at the receiver before any report sends every event
        // there.
        EventSender.uploadUrl = base + "/events";
        try {
            EventReporter.reportFeatureData("ad_show", "req-1", "{\"ad_slot_type\":3}");
            // The same feature is reported before and after the whitelist naming it is set, so its
            // two requests show the whitelist's effect.
            EventReporter.reportFeatureData("custom_feature", "req-2", null);
            AppContext.getInstance().setEventWhitelist(new JSONArray("[\"custom_feature\"]"));
            EventReporter.reportFeatureData("custom_feature", "req-3", null);
            EventReporter.reportEvent("app_event", new JSONObject().put("screen", "home"));
            EventReporter.reportSnapshots(new ShowRecord(System.currentTimeMillis()), 1);
            EventReporter.reportSnapshots(new ShowRecord(System.currentTimeMillis()), 1);
            long end = System.currentTimeMillis() + 10_000L;
            // Polls every 20 ms for at most ten seconds; fewer than seven arrivals just end the
            // wait, and whatever came is printed.
            while (received.size() < 7 && System.currentTimeMillis() < end) {
                Thread.sleep(20L);
            }
            for (String event : received) {
                JSONObject json = new JSONObject(event);
                print("receiver got " + json.optString("type") + " " + json);
                JSONObject runtime = json.optJSONObject("runtime");
                // Only events with a runtime object print the snapshot line; optInt gives 0 for a
                // missing field.
                if (runtime != null) {
                    print("snapshot start_type=" + runtime.optInt("start_type")
                            + " session_ad_index=" + runtime.optInt("session_ad_index"));
                }
            }
            // The receiver answers this path with status 500 and no body.
            RequestSender.sendWithParams(HttpRequestBuilder.GET, base + "/fail", Collections.singletonMap("a", 1), new ITTHttpCallback() {
                @Override
                public void onResponse(String body) {
                    print("onResponse " + body);
                }

                @Override
                public void onError(Exception e) {
                    print("onError " + e.getMessage());
                }
            });
        } finally {
            // Stopping in finally closes the receiver even when parsing a received body throws.
            receiver.stop(0);
        }

        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
        // Three rounds: PERMISSION_GRANTED, PERMISSION_DENIED, and -2, for which no answer is sent
        // back.
        for (int answer : new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, -2}) {
            // Each prompt is answered in a fresh screen, as the system allows one at a time.
            activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            PermissionHelper.requestPermissions(activity, permissions, new ITTPermissionCallback() {
                @Override
                public void onGranted() {
                    print("onGranted");
                }

                @Override
                public void onDenied(String permission) {
                    print("onDenied " + permission);
                }
            });
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // When the helper asked the activity for nothing, request is null and no answer is
            // sent.
            if (answer != -2 && request != null) {
                print("user " + (answer == PackageManager.PERMISSION_GRANTED ? "grants" : "refuses") + " the prompt");
                // Every requested permission gets the same answer in a round.
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, answer);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells the server there is no body; otherwise the exact byte count is sent
        // as a fixed length.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response stream in try-with-resources completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
