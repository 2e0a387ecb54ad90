/*
 * Drives DirichletSdk.init under Robolectric with a four-network mediation config and checks what
 * reaches the InitListener, which networks end up in ConfigHolder.STORE's primary registry, and
 * whether that registry's epoch is marked ready. Each init advances the main looper's virtual
 * clock by ten seconds, so queued network starts and timeout tasks run before the assertions. The
 * last test drives InitTracker directly to check that only its first result reaches the listener.
 */
package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.system.Os;
import android.system.OsConstants;


import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.group.config.ConfigHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirichletSdkTest {

    /**
     * Template for networks 1 to 4 whose app_id values String.format fills in order; an empty id
     * is passed for a network that is expected not to start.
     */
    static final String CONFIG = "{\"networks\":["
            + "{\"network\":1,\"app_id\":\"%s\"},{\"network\":2,\"app_id\":\"%s\"},"
            + "{\"network\":3,\"app_id\":\"%s\"},{\"network\":4,\"app_id\":\"%s\"}]}";

    final List<String> results = new ArrayList<>();

    /**
     * Records "success" or "fail <code>" in call order; the message is dropped, so assertions
     * compare codes only.
     */
    final DirichletSdk.InitListener listener = new DirichletSdk.InitListener() {
        @Override
        public void onInitSuccess() {
            results.add("success");
        }

        @Override
        public void onInitFail(int code, String message) {
            results.add("fail " + code);
        }
    };

    @After
    public void clearDelay() {
        // Clears the start delay so a slow start set by one test does not carry into the next.
        System.clearProperty("stubs.initDelayMs");
    }

    void init(String mediationConfig, long timeoutMs) {
        TapAdConfig config = new TapAdConfig();
        config.mMediationConfig = mediationConfig;
        config.mInitTimeoutMs = timeoutMs;
        DirichletSdk.init(RuntimeEnvironment.getApplication(), config, listener);
        // Ten virtual seconds is longer than every timeout used here (5000 ms at most), so both
        // the network callbacks and any timeout task have run by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void initPublishesEveryNetworkThatStarted() {
        // Network 2 gets an empty id, so the expected list never contains 2.
        init(String.format(CONFIG, "5001121", "", "e866cfb0", "iqy_example"), 5000L);
        assertEquals(List.of("success"), results);
        // CSJ's adapter refuses systems with 16 KiB pages.
        List<Integer> expected = Os.sysconf(OsConstants._SC_PAGE_SIZE) != 16384
                ? Arrays.asList(1, 3, 4) : Arrays.asList(3, 4);
        assertEquals(expected, ConfigHolder.STORE.primary.registry.networks);
        assertEquals(true, ConfigHolder.STORE.isEpochReady(ConfigHolder.STORE.primary.registry.epoch));
    }

    @Test
    public void initFailsOnceWhenNoNetworkStarts() {
        init(String.format(CONFIG, "", "", "", ""), 5000L);
        assertEquals(1, results.size());
        assertEquals(true, results.get(0).startsWith("fail"));
    }

    @Test
    public void initTimesOutOnceBeforeSlowNetworks() {
        // Each network start is delayed 2000 ms, four times the 500 ms init timeout below.
        System.setProperty("stubs.initDelayMs", "2000");
        init(String.format(CONFIG, "5001121", "1101152570", "e866cfb0", "iqy_example"), 500L);
        // Only the timeout failure is recorded; the networks that start later add no "success"
        // after it.
        assertEquals(List.of("fail -9670"), results);
    }

    @Test
    public void trackerDeliversOnlyTheFirstResult() {
        HandlerHolder holder = new HandlerHolder(new Handler(Looper.getMainLooper()));
        InitTracker tracker = new InitTracker(listener, 100L, holder);
        // A failure followed by a success: the tracker delivers the failure and drops the success.
        tracker.onInitFail(7, "first");
        tracker.onInitSuccess();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("fail 7"), results);

        // A timeout of 0 means a second of idling delivers nothing, so no timeout fires and the
        // later success still reaches the listener.
        InitTracker untimed = new InitTracker(listener, 0L, holder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        untimed.onInitSuccess();
        assertEquals(List.of("fail 7", "success"), results);
    }
}
