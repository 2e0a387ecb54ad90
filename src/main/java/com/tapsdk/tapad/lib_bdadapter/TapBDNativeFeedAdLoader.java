/*
 * Loads Baidu self-rendered feed ads through the shared native loader.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

/**
 * Holds no state; each call checks initialization, then hands the request's accepted size to the
 * shared native loader.
 */
public final class TapBDNativeFeedAdLoader implements AdapterNativeFeedLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterNativeFeedSession> callback) {
        // Until init succeeds, every load fails at once with code 9999 and nothing is passed to
        // the native loader.
        if (!TapBDManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "请初始化SDK");
            return;
        }
        // Each loaded ad is wrapped by the TapBDNativeFeedSession constructor reference; the
        // callback goes through unchanged.
        TapBDNativeLoader.load(context, request, request.getAcceptedWidthPx(), request.getAcceptedHeightPx(), 0L,
                TapBDNativeFeedSession::new, callback);
    }
}
