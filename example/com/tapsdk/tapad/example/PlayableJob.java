/*
 * Drives a playable MRAIDWebView through its whole life inside the example activity, with no real
 * page running. It wires a telemetry listener and a game lifecycle that prints each game callback,
 * then hands over the creative. Next it plays the page's part in order: page finished, the MRAID
 * version reply, then the bridge calls a creative would make. Finally it releases the view and
 * prints what the release left set.
 */
package com.tapsdk.tapad.example;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.tapsdk.tapad.internal.runtime.plugin.PluginGameLifecycle;
import com.tapsdk.tapad.internal.runtime.plugin.PluginTelemetryListener;
import com.tapsdk.tapad.internal.runtime.web.CreativeBridge;
import com.tapsdk.tapad.internal.ui.views.playable.GameCallback;
import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;
import com.tapsdk.tapad.internal.ui.views.playable.MraidJsBridge;

import org.robolectric.shadows.ShadowWebView;

/**
 * The example job "playable": a playable view with a small local creative. Robolectric's WebView
 * runs no JavaScript, so the job acts as the page: it finishes loading, then calls the bridge the
 * way a creative would.
 */
final class PlayableJob {

    /**
     * The script would call the bridge's ready method on load; since no script runs, run() makes
     * that call on the bridge itself.
     */
    static final String CREATIVE = "<html><body><h1>Play</h1><script>"
            + "window.addEventListener('load', function(){ Android.superHtmlGameReady(); });"
            + "</script></body></html>";

    static void print(String line) {
        System.out.println(line);
    }

    static void run(ExampleActivity activity) {
        MRAIDWebView view = new MRAIDWebView(activity);
        activity.container.addView(view);
        // Printed before any listener or creative is set, and again after release, so the two
        // lines can be compared.
        print("view created, javascript enabled=" + view.getSettings().getJavaScriptEnabled());
        view.setTelemetryListener(new PluginTelemetryListener(null));
        view.setGameLifeCircleInterface(new PluginGameLifecycle(new GameCallback() {
            @Override
            public void onGameReady() {
                print("onGameReady");
            }

            @Override
            public void onGameEnd() {
                print("onGameEnd");
            }

            @Override
            public void onInstall() {
                print("onInstall");
            }

            @Override
            public void onRenderFail() {
                print("onRenderFail");
            }
        }));
        view.setOnPageFinishedListener(url -> print("onPageFinished " + url));
        // The next lines check through the shadow whether this call led to a loadDataWithBaseURL.
        view.setDirichletCreativeBridge(new CreativeBridge(CREATIVE, "https://creative.local/"));
        ShadowWebView web = shadowOf(view);
        print("loaded creative: " + (web.getLastLoadDataWithBaseURL() != null));
        WebViewClient client = web.getWebViewClient();
        // Calling the view's own client stands in for the page finishing, using the same URL as
        // the base URL given to the bridge.
        client.onPageFinished(view, "https://creative.local/");
        // Shows the last script the view evaluated after the page-finished step.
        print("evaluated: " + web.getLastEvaluatedJavascript());
        // The injected script answers with the MRAID version it declares.
        view.reportMraidVersion("\"3.0\"");
        MraidJsBridge bridge = view.javascriptBridge;
        // The bridge calls come in the order a creative would make them: ready, volume and
        // exposure changes, download, end, then close.
        bridge.superHtmlGameReady();
        bridge.onAudioVolumeChange(40f);
        bridge.onExposureChange(75f);
        bridge.superHtmlDownload();
        bridge.superHtmlGameEnd();
        bridge.close();
        // Printed right after close, to show whether the bridge's close finished the host
        // activity.
        print("activity finishing=" + activity.isFinishing());
        view.releaseWebView();
        print("released: javascript enabled=" + view.getSettings().getJavaScriptEnabled()
                + " creative bridge=" + view.creativeBridge);
    }
}
