/*
 * A self-rendered GDT feed ad: the app's ad view is wrapped in a GDT container, and its views
 * are bound there.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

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
        // GDT needs the click views inside its container: it takes the app's ad view's place and
        // holds it.
        FrameLayout adView = binding.getContainer();
        NativeAdContainer container = new NativeAdContainer(activity);
        if (adView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            int index = parent.indexOfChild(adView);
            parent.removeViewAt(index);
            parent.addView(container, index, adView.getLayoutParams());
        }
        container.addView(adView, new FrameLayout.LayoutParams(-1, -1));
        bindViews(activity, container, binding.getClickViews(), binding.getCreativeViews());
    }
}
