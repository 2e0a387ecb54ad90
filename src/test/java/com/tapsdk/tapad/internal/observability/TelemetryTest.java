/*
 * Tests telemetry once the SDK is up. Before each test, DirichletSdk.init runs with a media id and
 * a one-network mediation config. Tests then send facts through the notice runtime, the crash
 * handler and Observability, and read them back from Robolectric's log under the tag
 * DirichletTelemetry. Facts are logged from the telemetry thread, so logged first queues a task
 * through TelemetryCore.guard and waits for it before reading the log. Tests that reset or null
 * static fields restore them, so later tests see an initialised pipeline.
 */
package com.tapsdk.tapad.internal.observability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.internal.runtime.NoticeRuntime;
import com.tapsdk.tapad.internal.telemetry.TelemetryCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Telemetry after init: facts from the notices and the crash handler reach the log once, with
 * their fields.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

    @Before
    public void init() {
        TapAdConfig config = new TapAdConfig();
        config.mMediaId = 42L;
        config.mMediationConfig = "{\"networks\":[{\"network\":1,\"app_id\":\"5001121\"}]}";
        DirichletSdk.init(RuntimeEnvironment.getApplication(), config, null);
    }

    /** The telemetry lines with this marker, once the telemetry thread has caught up. */
    static List<String> logged(String marker) throws InterruptedException {
        // The latch opens when TelemetryCore runs the guarded countdown. The wait is capped at
        // five seconds and its result is not checked, so a stalled thread shows as missing lines
        // rather than a hung test.
        CountDownLatch caughtUp = new CountDownLatch(1);
        TelemetryCore.guard(caughtUp::countDown);
        caughtUp.await(5, TimeUnit.SECONDS);
        List<String> lines = new ArrayList<>();
        // Keeps a line only if it contains the marker. Markers such as "fact 17 " end in a space,
        // so they do not also match fact 170.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DirichletTelemetry")) {
            if (item.msg.contains(marker)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void initStartsTelemetryWithOneHeartbeat() throws Exception {
        // Init has already sent its heartbeat, since reported is set. After clearing the log,
        // another reportHeartbeat call must log no fact 60 line.
        assertTrue(ObservabilityDispatcher.enabled);
        assertTrue(ObservabilityDispatcher.reported.get());
        ShadowLog.clear();
        ObservabilityDispatcher.reportHeartbeat();
        assertEquals(List.of(), logged("\"fact_code\":60"));
    }

    @Test
    public void aNoticeFactIsLoggedOnceWithItsFields() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("ad_track_id", "t1");
        NoticeRuntime.track(7, fields);
        // One fact 7 line is expected, carrying the ad_track_id field as a JSON pair.
        List<String> lines = logged("\"fact_code\":7");
        assertEquals(lines.toString(), 1, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("\"ad_track_id\":\"t1\""));
    }

    @Test
    public void aCrashIsLoggedAsFact17ThenPassedOn() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // Installs a default handler that collects whatever the SDK's handler passes on. The
        // original handler is restored in finally so other tests keep it.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        // A fresh process: init installs its handler in front of the one there.
        Observability.current = null;
        CrashHandlerInstaller.installed = false;
        init();
        try {
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        // The SDK handler forwarded the error once to the handler that was in place and logged one
        // fact 17 line containing its message.
        assertEquals(1, passedOn.size());
        List<String> lines = logged("fact 17 ");
        assertTrue(lines.toString(), lines.size() == 1
                && lines.get(0).contains("boom"));
    }

    @Test
    public void factsLoseTheirOaid() throws Exception {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("oaid", "secret");
        fields.put("kept", 1);
        // sendFact returns true once the fact is dispatched. The logged line keeps kept but has no
        // trace of the oaid value.
        assertTrue(Observability.sendFact(5, fields));
        String line = logged("fact 5 ").get(0);
        assertTrue(line, line.contains("\"kept\":1") && !line.contains("secret"));
    }

    @Test
    public void aFactTheRuntimeCannotBuildIsDropped() throws Exception {
        // A negative fact code builds no fact. With the core nulled, dispatchFact reports false
        // instead of throwing, and the core is restored in finally.
        assertNull(ObservabilityDispatcher.buildFact(-3, new HashMap<>()));
        TelemetryCore core = ObservabilityDispatcher.core;
        ObservabilityDispatcher.core = null;
        try {
            assertFalse(ObservabilityDispatcher.dispatchFact(7, new HashMap<>()));
        } finally {
            ObservabilityDispatcher.core = core;
        }
    }
}
