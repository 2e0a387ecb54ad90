package com.tapsdk.tapad.group.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The host's splash page that a self-rendered splash session binds to.
 */
public interface AdapterNativeSplashBinding {

    /** The host puts this frame into the splash layout, around the ad views. */
    void installProviderContainer(FrameLayout providerContainer);

    FrameLayout getHostContainer();

    List<View> getClickViews();

    List<View> getCreativeViews();

    List<View> getDirectDownloadViews();

    /** Nullable. */
    FrameLayout.LayoutParams getAdLogoLayoutParams();

    default boolean applyProviderAttributionBitmap(Bitmap bitmap) {
        return applyProviderAttributionBitmap(bitmap, null);
    }

    boolean applyProviderAttributionBitmap(Bitmap bitmap, View.OnClickListener onClick);

    void loadProviderAttributionImage(String url,
                                      AdapterNativeFullscreenBinding.AttributionImageCallback callback);

    void release();
}
