package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public interface AdapterInterstitialLoader {

    void load(Context context, AdapterInterstitialLoadRequest request, AdapterLoadCallback<AdapterInterstitialSession> callback);
}
