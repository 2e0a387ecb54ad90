package com.tapsdk.tapad.internal.ui.views.playable;

/**
 * A WebView's settings as they were before the playable view changed them.
 */
public final class WebSettingsSnapshot {

    public boolean javaScriptEnabled;
    public boolean domStorageEnabled;
    public boolean mediaPlaybackRequiresUserGesture;
    public int mixedContentMode;
}
