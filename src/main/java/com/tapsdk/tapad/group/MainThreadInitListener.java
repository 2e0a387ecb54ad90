/*
 * Re-posts each init callback onto the main thread through MainThreadExecutor, so the wrapped
 * listener never runs on the caller's thread.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.internal.utils.MainThreadExecutor;

public final class MainThreadInitListener implements DirichletSdk.InitListener {

    public final DirichletSdk.InitListener listener;

    public MainThreadInitListener(DirichletSdk.InitListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onInitFail(int code, String message) {
        DirichletSdk.InitListener target = listener;
        MainThreadExecutor.execute(() -> target.onInitFail(code, message));
    }

    @Override
    public final void onInitSuccess() {
        MainThreadExecutor.execute(listener::onInitSuccess);
    }
}
