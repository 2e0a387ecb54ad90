package com.tapsdk.tapad.group.adapter;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The host's views that a native feed session registers on.
 */
public interface AdapterNativeFeedBinding {

    FrameLayout getContainer();

    List<View> getClickViews();

    List<View> getCreativeViews();

    /** The host puts the provider's frame into its layout. */
    void installProviderContainer(FrameLayout providerContainer);

    void addOverlay(View overlay);

    /** True: creatives ask before a download; false: they download directly. */
    boolean isDoubleWindow();
}
