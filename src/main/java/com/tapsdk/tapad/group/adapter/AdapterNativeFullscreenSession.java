package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A self-rendered reward or interstitial ad, drawn by the host in its own Activity.
 */
public interface AdapterNativeFullscreenSession extends AdapterNativeCreativeSession {

    FrameLayout createActivityRoot(Activity activity);

    void bind(Activity activity, AdapterNativeFullscreenBinding binding);

    boolean updateFullscreenCreativeViews(List<View> creativeViews);

    boolean updateFullscreenInteractionViews(List<View> clickViews, List<View> creativeViews,
                                             List<View> directDownloadViews);
}
