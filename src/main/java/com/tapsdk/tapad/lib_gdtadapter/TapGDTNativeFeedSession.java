package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

/**
 * A self-rendered GDT feed ad: the app's views are bound in a GDT container it installs.
 */
final class TapGDTNativeFeedSession extends TapGDTNativeSession implements AdapterNativeFeedSession {

    TapGDTNativeFeedSession(NativeUnifiedADData ad, int acceptedWidthPx, int acceptedHeightPx, Context context) {
        super(ad);
    }

    @Override
    public String getApkSize() {
        return "";
    }

    @Override
    public float getScore() {
        return 0f;
    }

    /** An image ad has no media view: the app shows its image. */
    @Override
    public View getMediaView() {
        return null;
    }

    @Override
    public void bind(Activity activity, AdapterNativeFeedBinding binding) {
        NativeAdContainer container = new NativeAdContainer(activity);
        binding.installProviderContainer(container);
        bindViews(activity, container, binding.getClickViews(), binding.getCreativeViews());
    }
}
