package com.tapsdk.tapad.internal.runtime.plugin;

import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.internal.ui.views.playable.GameCallback;

/**
 * Passes a playable creative's ready, end, install and render failure to the app's listener, on
 * the main thread.
 */
public final class PluginGameLifecycle implements GameCallback {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final GameCallback listener;

    public PluginGameLifecycle(GameCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onGameReady() {
        main.post(listener::onGameReady);
    }

    @Override
    public void onGameEnd() {
        main.post(listener::onGameEnd);
    }

    @Override
    public void onInstall() {
        main.post(listener::onInstall);
    }

    @Override
    public void onRenderFail() {
        main.post(listener::onRenderFail);
    }
}
