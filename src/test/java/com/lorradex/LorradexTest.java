/*
 * Robolectric tests of the lorradex requests, event uploads, config parsers and permission
 * shortcuts, run against a local HttpServer. start binds the server to a free loopback port and
 * records each request body in received. The server delays /slow by one second, answers /fail with
 * 503 and any other path with 200, and start points EventSender.uploadUrl at it. Request and
 * permission callbacks append their outcome to answers in call order. stop shuts the server and
 * resets the upload URL, the event whitelist and the stored permission record, which live outside
 * the test instance.
 */
package com.lorradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lorradex.app.AppContext;
import com.lorradex.config.RuleConfig;
import com.lorradex.config.StrategyConfig;
import com.lorradex.core.AppManager;
import com.lorradex.core.StartState;
import com.lorradex.event.EventSender;
import com.lorradex.http.HttpRequestBuilder;
import com.lorradex.model.PermissionRecord;
import com.lorradex.model.ShowRecord;
import com.lorradex.permission.PermissionRequester;
import com.lorradex.report.ConfigParser;
import com.lorradex.report.EventReporter;
import com.lorradex.report.StrategyParser;
import com.lorradex.request.ITTHttpCallback;
import com.lorradex.request.ITTPermissionCallback;
import com.lorradex.request.PermissionHelper;
import com.lorradex.request.RequestSender;
import com.lorradex.util.DeviceUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LorradexTest {

    /**
     * Server handler threads append here while the test thread reads, hence a copy-on-write list.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Filled by the callbacks. Tests read it right after the calls return, so they rely on the
     * callbacks having run by then.
     */
    final List<String> answers = new ArrayList<>();
    HttpServer receiver;
    String base;

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free loopback port, which base reads back after start.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            // The body is stored before the /slow delay, so a request the client gives up on is
            // still recorded.
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                }
            }
            int code = exchange.getRequestURI().getPath().equals("/fail") ? 503 : 200;
            // getRawQuery is null when there is no query, so the body reads "got null"; a GET with
            // {a: 1} is answered "got a=1".
            byte[] body = ("got " + exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        receiver.start();
        base = "http://127.0.0.1:" + receiver.getAddress().getPort();
        // Every event upload goes to this receiver's /events path; stop clears it.
        EventSender.uploadUrl = base + "/events";
    }

    @After
    public void stop() {
        receiver.stop(0);
        EventSender.uploadUrl = null;
        AppContext.getInstance().setEventWhitelist(null);
        // Writes a new permission record over the refusal that permissionShortcutsComeInOrder
        // stores, so it does not carry into other tests.
        AppManager.getInstance().savePermissionRecord(new PermissionRecord(true));
    }

    /**
     * Records the body, or "error " plus the exception's message.
     */
    final ITTHttpCallback http = new ITTHttpCallback() {
        @Override
        public void onResponse(String body) {
            answers.add(body);
        }

        @Override
        public void onError(Exception e) {
            answers.add("error " + e.getMessage());
        }
    };

    final ITTPermissionCallback permission = new ITTPermissionCallback() {
        @Override
        public void onGranted() {
            answers.add("granted");
        }

        @Override
        public void onDenied(String permission) {
            // Keeps the text after the last dot, so android.permission.CAMERA becomes "denied
            // CAMERA".
            answers.add("denied " + permission.substring(permission.lastIndexOf('.') + 1));
        }
    };

    @Test
    public void requestsReportTheBodyOrTheErrorCode() throws Exception {
        RequestSender.sendWithParams(HttpRequestBuilder.GET, base + "/ok", Collections.singletonMap("a", 1), http);
        RequestSender.sendWithParams(HttpRequestBuilder.GET, base + "/fail", null, http);
        RequestSender.sendBytes(base + "/ok", null, "text/plain", 1000, http);
        // A URL that is not http(s) fails through the callback too.
        RequestSender.sendWithParams(HttpRequestBuilder.GET, "file:///", null, http);
        // The caller's timeout ends a slow answer.
        RequestSender.sendBytes(base + "/slow", new byte[]{1}, "text/plain", 100, http);
        // /fail answers 503 and its body becomes the error message, "got null". sendBytes with
        // null data fails with "request data is null".
        assertEquals(List.of("got a=1", "error got null", "error request data is null"), answers.subList(0, 3));
        // The messages for the file URL and the timeout are not fixed, so only their prefix is
        // checked.
        assertTrue(answers.get(3), answers.get(3).startsWith("error "));
        assertTrue(answers.get(4), answers.get(4).startsWith("error "));
    }

    @Test
    public void snapshotsCountTheirStartTypeAndAdIndex() throws Exception {
        // Sets a cold start and ad index 0 before the two snapshots.
        StartState.coldStart.set(true);
        DeviceUtils.sessionAdIndex.set(0);
        EventReporter.reportSnapshots(new ShowRecord(System.currentTimeMillis()), 1);
        EventReporter.reportSnapshots(new ShowRecord(System.currentTimeMillis()), 1);
        List<String> runtime = new ArrayList<>();
        for (String event : received) {
            JSONObject json = new JSONObject(event).optJSONObject("runtime");
            if (json != null) {
                // Only events with a runtime object count. The first reports start_type 0 and
                // index 0, the second 1 and 1.
                runtime.add(json.getInt("start_type") + "/" + json.getInt("session_ad_index"));
            }
        }
        assertEquals(List.of("0/0", "1/1"), runtime);
    }

    /**
     * Polls every 10 ms until at least that many uploads have arrived or 10 s pass. It never fails
     * itself; the later assertions do.
     */
    void waitFor(int events) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000L;
        while (received.size() < events && System.currentTimeMillis() < end) {
            Thread.sleep(10L);
        }
    }

    @Test
    public void eventsGoToTheReceiverThroughTheWhitelist() throws Exception {
        // Before a whitelist is set, not_listed is held back while ad_show and app_event go out,
        // hence waitFor(2).
        EventReporter.reportFeatureData("not_listed", "r0", null);
        EventReporter.reportFeatureData("ad_show", "", "{\"ad_slot_type\":3,\"req_id\":\"r1\"}");
        EventReporter.reportEvent("app_event", new JSONObject().put("screen", "home"));
        waitFor(2);
        // A "*" whitelist lets not_listed through; with the two snapshot events that makes five.
        AppContext.getInstance().setEventWhitelist(new JSONArray("[\"*\"]"));
        EventReporter.reportFeatureData("not_listed", "r2", null);
        EventReporter.reportSnapshots(new ShowRecord(System.currentTimeMillis()), 1);
        waitFor(5);
        // An extra wait, so any upload beyond the five arrives in time to fail the equality check.
        Thread.sleep(100L);
        List<String> types = new ArrayList<>();
        for (String event : received) {
            types.add(new JSONObject(event).getString("type"));
        }
        // Sorted because uploads arrive in no fixed order.
        Collections.sort(types);
        assertEquals(List.of("ad_show", "app_event", "device_snapshot", "not_listed", "runtime_snapshot"), types);
        // The feature data JSON passed for ad_show reaches the upload.
        assertTrue(received.toString(), received.toString().contains("\"req_id\":\"r1\""));
    }

    @Test
    public void parsersKeepTheirDefaultsAndNulls() throws Exception {
        // An empty rule array and a null strategy array both parse to null, not to an empty list.
        assertNull(ConfigParser.parseRules(new JSONArray()));
        assertNull(StrategyParser.parseStrategies(null));
        List<RuleConfig> rules = ConfigParser.parseRules(new JSONArray(
                "[{\"ruleId\":\"r\",\"config\":{\"window\":{\"type\":\"fixed\",\"time\":5}}},7]"));
        // The 7 is not an object and is skipped, leaving one rule. Rate is NaN when absent, and
        // the fixed window keeps its time of 5.
        assertEquals(1, rules.size());
        assertTrue(Float.isNaN(rules.get(0).getRate()));
        assertEquals(5L, rules.get(0).getWindow().getTime());
        StrategyConfig strategy = StrategyParser.parseStrategies(
                new JSONArray("[{\"strategyId\":\"s\",\"dependStrategyIds\":[\"\"]}]")).get(0);
        // A missing version defaults to 1, and a dependStrategyIds list holding only "" becomes
        // null.
        assertEquals(1, strategy.getVersion());
        assertNull(strategy.getDependStrategyIds());
    }

    @Test
    public void permissionShortcutsComeInOrder() throws Exception {
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        String[] both = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set on the live ApplicationInfo, so the permission code reads target SDK 35 from here
        // on.
        activity.getApplicationInfo().targetSdkVersion = 35;
        // Nothing to ask for; then a prompt, which the user refuses.
        PermissionHelper.requestPermissions(activity, new String[0], permission);
        // The empty request above was answered "granted" with no prompt; this one raises a prompt.
        PermissionHelper.requestPermissions(activity, new String[] {"android.permission.CAMERA"}, permission);
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // Feeds a denial back with the prompt's own request code, as the system would.
        PermissionRequester.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A lone storage permission on API 33 and up is refused at once and recorded; the stored
        // refusal then answers a request that includes it, with no prompt.
        PermissionHelper.requestPermissions(activity, storage, permission);
        PermissionHelper.requestPermissions(activity, both, permission);
        assertEquals(List.of("granted", "denied CAMERA", "denied WRITE_EXTERNAL_STORAGE",
                "denied WRITE_EXTERNAL_STORAGE"), answers);
        // No prompt was raised for the storage requests: the last one is still the camera prompt.
        assertEquals(prompt, shadowOf(activity).getLastRequestedPermission());
        // The stored refusal holds even where the system grants the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage[0]);
        assertTrue(!PermissionHelper.hasPermission(null, storage[0]));
    }
}
