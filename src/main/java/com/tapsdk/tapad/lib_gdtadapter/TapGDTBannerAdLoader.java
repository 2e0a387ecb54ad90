/*
 * Loads a GDT banner: the banner session loads itself in the Activity.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;

import com.tapsdk.tapad.group.adapter.AdapterBannerLoader;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

public final class TapGDTBannerAdLoader implements AdapterBannerLoader {

    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterBannerSession> callback) {
        // Fails with 9999 before anything else when GDT init has not succeeded.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            callback.onFailure(9999, "gdt sdk not init");
            return;
        }
        // A banner needs an Activity, so any other Context fails with 9999 before a session is
        // built.
        if (!(context instanceof Activity)) {
            callback.onFailure(9999, "context must be Activity");
            return;
        }
        // The session gets the callback and reports the load result itself; this loader makes no
        // further callback.
        new TapGDTBannerSession((Activity) context, request, callback).load(callback);
    }
}
