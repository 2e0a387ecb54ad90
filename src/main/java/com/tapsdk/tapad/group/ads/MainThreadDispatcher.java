package com.tapsdk.tapad.group.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a reward bridge's work to the main thread.
 */
public final class MainThreadDispatcher {

    public final Handler handler = new Handler(Looper.getMainLooper());
}
