/*
 * Loads a banner session for a request and delivers it through the typed callback.
 */
package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public interface AdapterBannerLoader {

    void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterBannerSession> callback);
}
