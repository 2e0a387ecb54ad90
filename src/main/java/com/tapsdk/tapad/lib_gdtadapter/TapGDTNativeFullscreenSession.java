/*
 * A self-rendered GDT reward or interstitial ad: the host's screen is a GDT container, and its
 * views are bound to the ad.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;

import java.util.ArrayList;
import java.util.List;

/**
 * One class serves both native reward and native interstitial sessions.
 */
final class TapGDTNativeFullscreenSession extends TapGDTNativeSession
        implements AdapterNativeRewardSession, AdapterNativeInterstitialSession {

    /**
     * Set in bind and used by the update methods. Before bind, boundContainer is null, so those
     * methods return false without using it.
     */
    private Activity activity;

    TapGDTNativeFullscreenSession(NativeUnifiedADData ad) {
        super(ad);
    }

    @Override
    public FrameLayout createActivityRoot(Activity activity) {
        // The host root must be this NativeAdContainer, since bind casts getHostRoot to it.
        return new NativeAdContainer(activity);
    }

    @Override
    public void bind(Activity activity, AdapterNativeFullscreenBinding binding) {
        this.activity = activity;
        // Direct-download views join the creative list because bindViews takes only click and
        // creative lists; the copy leaves the binding's own list unchanged.
        List<View> creative = new ArrayList<>(binding.getCreativeViews());
        creative.addAll(binding.getDirectDownloadViews());
        bindViews(activity, (NativeAdContainer) binding.getHostRoot(), binding.getClickViews(), creative);
    }

    @Override
    public boolean updateFullscreenCreativeViews(List<View> creativeViews) {
        // Rebinds with an empty click list and the new creative views. Returns false before bind
        // or after destroy.
        return boundContainer != null && bindViews(activity, boundContainer, new ArrayList<>(), creativeViews);
    }

    @Override
    public boolean updateFullscreenInteractionViews(List<View> clickViews, List<View> creativeViews,
                                                    List<View> directDownloadViews) {
        List<View> creative = new ArrayList<>(creativeViews);
        creative.addAll(directDownloadViews);
        return boundContainer != null && bindViews(activity, boundContainer, clickViews, creative);
    }
}
