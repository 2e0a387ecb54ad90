/*
 * A self-rendered GDT splash: the host's splash views are bound in a GDT container it installs.
 * It sets no expiry.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;

import java.util.List;

/**
 * doubleWindow picks which list goes to GDT as creative views: the creative views when true, the
 * direct-download views when false.
 */
final class TapGDTNativeSplashSession extends TapGDTNativeSession implements AdapterNativeSplashSession {

    private final boolean doubleWindow;
    /**
     * Saved in bind for updateSplashInteractionViews, which returns false until bind has set
     * boundContainer.
     */
    private Activity activity;

    TapGDTNativeSplashSession(NativeUnifiedADData ad, AdapterSplashLoadRequest request, Context context) {
        super(ad);
        this.doubleWindow = request.isDoubleWindow();
    }

    @Override
    public long getExpirationTimestamp() {
        return 0L;
    }

    /** An image ad has no media view: the host shows its image. */
    @Override
    public View getMediaView(Context context) {
        return null;
    }

    @Override
    public void bind(Activity activity, AdapterNativeSplashBinding binding) {
        this.activity = activity;
        // A fresh container is made on each bind; the binding installs it in the host layout, and
        // the views are bound inside it.
        NativeAdContainer container = new NativeAdContainer(activity);
        binding.installProviderContainer(container);
        bindViews(activity, container, binding.getClickViews(),
                doubleWindow ? binding.getCreativeViews() : binding.getDirectDownloadViews());
    }

    @Override
    public boolean updateSplashInteractionViews(List<View> clickViews, List<View> creativeViews,
                                                List<View> directDownloadViews) {
        // Returns false before bind or after destroy. Otherwise it binds the click views again,
        // together with whichever list doubleWindow picks.
        return boundContainer != null && bindViews(activity, boundContainer, clickViews,
                doubleWindow ? creativeViews : directDownloadViews);
    }
}
