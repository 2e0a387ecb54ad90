package com.tapsdk.tapad.internal.runtime.web;

import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

/**
 * A playable creative, as HTML (loaded under its base URL) or as a URL, and the view it is
 * loaded into.
 */
public final class CreativeBridge {

    public final String html;
    public final String url;
    private MRAIDWebView view;

    public CreativeBridge(String html, String url) {
        this.html = html;
        this.url = url;
    }

    public void attach(MRAIDWebView view) {
        this.view = view;
        if (html != null) {
            view.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
        } else if (url != null) {
            view.loadUrl(url);
        }
    }

    public void detach() {
        MRAIDWebView attached = view;
        view = null;
        if (attached != null) {
            attached.stopLoading();
        }
    }
}
