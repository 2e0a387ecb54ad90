package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;

public interface AdapterNativeFeedSession extends AdapterNativeCreativeSession {

    String getApkSize();

    float getScore();

    View getMediaView();

    void bind(Activity activity, AdapterNativeFeedBinding binding);
}
