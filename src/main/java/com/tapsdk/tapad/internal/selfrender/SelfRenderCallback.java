package com.tapsdk.tapad.internal.selfrender;

import android.view.View;

/**
 * What a self-rendered screen reports to its ad.
 */
public interface SelfRenderCallback {

    void onShow(View view);

    void onClick(View view);

    void onClose();

    void runOnMainThread(Runnable task);

    boolean isHostedCore();
}
