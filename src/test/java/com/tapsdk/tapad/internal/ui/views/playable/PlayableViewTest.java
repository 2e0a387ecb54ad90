/*
 * Tests MRAIDWebView against Robolectric's WebView shadow. It covers loading a creative from a
 * CreativeBridge, the ready script fired when the page finishes, and game events from the JS
 * bridge reaching a GameCallback through PluginGameLifecycle. It also covers mute and viewability
 * scripts sent to the page, and telemetry facts from plugin events. The shadow keeps the last
 * loaded data and the last evaluated script, so each check reads what the view sent on the call
 * just before it.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.internal.runtime.plugin.PluginEventDispatcher;
import com.tapsdk.tapad.internal.runtime.plugin.PluginGameLifecycle;
import com.tapsdk.tapad.internal.runtime.plugin.PluginTelemetryListener;
import com.tapsdk.tapad.internal.runtime.web.CreativeBridge;
import com.tapsdk.tapad.internal.telemetry.TelemetryCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayableViewTest {

    /**
     * Page, game and install callbacks are recorded here in arrival order, so the assert checks
     * order as well as content.
     */
    final List<String> events = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final MRAIDWebView view = new MRAIDWebView(activity);
    /**
     * Shadow of the view, used to read the data and scripts the view sent to the WebView.
     */
    final ShadowWebView web = shadowOf(view);

    final GameCallback recorder = new GameCallback() {
        @Override
        public void onGameReady() {
            events.add("ready");
        }

        @Override
        public void onGameEnd() {
            events.add("end");
        }

        @Override
        public void onInstall() {
            events.add("install");
        }

        @Override
        public void onRenderFail() {
            events.add("render fail");
        }
    };

    @Test
    public void aCreativeLoadsBecomesReadyAndReportsItsGame() {
        view.setGameLifeCircleInterface(new PluginGameLifecycle(recorder));
        view.setOnPageFinishedListener(url -> events.add("page " + url));
        view.setDirichletCreativeBridge(new CreativeBridge("<html></html>", "https://c.local/"));
        // Setting the bridge loads its HTML into the view with the bridge's base URL.
        assertEquals("<html></html>", web.getLastLoadDataWithBaseURL().data);
        // Calls the client's page-finished hook by hand; the view answers by evaluating
        // mraid.fireReadyEvent().
        web.getWebViewClient().onPageFinished(view, "https://c.local/");
        assertEquals("mraid.fireReadyEvent();", web.getLastEvaluatedJavascript());
        view.javascriptBridge.superHtmlGameReady();
        view.javascriptBridge.superHtmlDownload();
        view.javascriptBridge.superHtmlGameEnd();
        // Runs whatever was posted to the main looper before the events are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("page https://c.local/", "ready", "install", "end"), events);
        // Releasing the view turns JavaScript off and drops its creative bridge.
        view.releaseWebView();
        assertFalse(view.getSettings().getJavaScriptEnabled());
        assertEquals(null, view.creativeBridge);
    }

    @Test
    public void muteAndViewabilityReachTheCreative() {
        view.forceMute();
        assertEquals("window.forceMuted(true);", web.getLastEvaluatedJavascript());
        view.forceUnmute();
        assertEquals("window.forceMuted(false);", web.getLastEvaluatedJavascript());
        // Pausing and resuming send a viewability update to the page, with viewable false and then
        // true.
        view.onPause();
        assertTrue(web.getLastEvaluatedJavascript().contains("viewable: false"));
        view.onResume();
        assertTrue(web.getLastEvaluatedJavascript().contains("viewable: true"));
    }

    @Test
    public void pluginEventsSkipPairsWithoutAKey() throws Exception {
        TapAdConfig config = new TapAdConfig();
        config.mMediationConfig = "{\"networks\":[{\"network\":1,\"app_id\":\"5001121\"}]}";
        // Init sets up the telemetry pipeline that the plugin listener and dispatcher report into.
        DirichletSdk.init(activity, config, null);
        view.setTelemetryListener(new PluginTelemetryListener(null));
        // The volume goes to 40; the first fact records the previous volume of 100.
        view.javascriptBridge.onAudioVolumeChange(40f);
        // The pair of nulls has no key and is skipped, so the fact contains no null.
        PluginEventDispatcher.dispatch(null, 23, new Object[] {"api_method", "close", null, null});
        CountDownLatch caughtUp = new CountDownLatch(1);
        TelemetryCore.guard(caughtUp::countDown);
        caughtUp.await(5, TimeUnit.SECONDS);
        List<String> facts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DirichletTelemetry")) {
            // The prefix "fact 2" also takes in codes such as 23; exactly two such lines are
            // expected.
            if (item.msg.startsWith("fact 2")) {
                facts.add(item.msg);
            }
        }
        assertEquals(facts.toString(), 2, facts.size());
        assertTrue(facts.get(0), facts.get(0).contains("\"previous_volume\":100"));
        assertTrue(facts.get(1), facts.get(1).contains("\"api_method\":\"close\"") && !facts.get(1).contains("null"));
    }
}
