package com.tapsdk.tapad.internal.ui.views.playable;

/**
 * A playable creative's game lifecycle.
 */
public interface GameCallback {

    void onGameReady();

    void onGameEnd();

    void onInstall();

    void onRenderFail();
}
