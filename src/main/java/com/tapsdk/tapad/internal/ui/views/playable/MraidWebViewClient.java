package com.tapsdk.tapad.internal.ui.views.playable;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * When a creative's page finishes, injects the MRAID script, fires ready and tells the page
 * listener.
 */
public final class MraidWebViewClient extends WebViewClient {

    private final MRAIDWebView view;

    public MraidWebViewClient(MRAIDWebView view) {
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        view.injectMraidScript();
        view.evaluateJavascript("mraid.fireReadyEvent();", null);
        PageFinishedListener listener = view.pageFinishedListener;
        if (listener != null) {
            listener.onPageFinished(url);
        }
    }
}
