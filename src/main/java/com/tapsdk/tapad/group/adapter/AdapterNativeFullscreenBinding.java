package com.tapsdk.tapad.group.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The host's full-screen page that a self-rendered reward or interstitial session binds to.
 */
public interface AdapterNativeFullscreenBinding {

    interface AttributionImageCallback {
        void onImage(Bitmap bitmap);
    }

    FrameLayout getHostRoot();

    ViewGroup getMediaSlot();

    List<View> getClickViews();

    List<View> getCreativeViews();

    List<View> getDirectDownloadViews();

    default boolean applyProviderAttributionBitmap(Bitmap bitmap) {
        return applyProviderAttributionBitmap(bitmap, null);
    }

    /**
     * Shows the bitmap in the attribution slot; false when refused.
     */
    boolean applyProviderAttributionBitmap(Bitmap bitmap, View.OnClickListener onClick);

    void loadProviderAttributionImage(String url, AttributionImageCallback callback);

    void release();
}
