package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public interface AdapterRewardLoader {

    void load(Context context, AdapterRewardLoadRequest request, AdapterLoadCallback<AdapterRewardSession> callback);
}
