/*
 * An immutable copy of the four WebView settings held in a snapshot. The constructor reads each
 * field once, so later changes to the mutable snapshot do not reach this copy.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

/**
 * The settings a playable view restores when it is released.
 */
public final class WebSettingsConfig {

    public final boolean javaScriptEnabled;
    public final boolean domStorageEnabled;
    public final boolean mediaPlaybackRequiresUserGesture;
    public final int mixedContentMode;

    /**
     * The snapshot must be non-null, or the first read throws.
     */
    public WebSettingsConfig(WebSettingsSnapshot snapshot) {
        javaScriptEnabled = snapshot.javaScriptEnabled;
        domStorageEnabled = snapshot.domStorageEnabled;
        mediaPlaybackRequiresUserGesture = snapshot.mediaPlaybackRequiresUserGesture;
        mixedContentMode = snapshot.mixedContentMode;
    }
}
