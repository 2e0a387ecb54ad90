/*
 * Presents one Baidu native ad as a reward or interstitial fullscreen session, built on the
 * inherited native-session behaviour. bind() puts the media view into the carrier's media slot and
 * registers the host views along with a fresh attribution badge. The two update methods
 * re-register view lists later.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;

import java.util.Collections;
import java.util.List;

/** Full-screen Baidu native advertisement that can back reward or interstitial creatives. */
final class TapBDNativeFullscreenSession extends TapBDNativeSession
        implements AdapterNativeRewardSession, AdapterNativeInterstitialSession {
    TapBDNativeFullscreenSession(NativeResponse source, Context context) {
        super(source, context);
    }

    @Override
    public FrameLayout createActivityRoot(Activity activity) {
        return createInteractionRoot(activity);
    }

    @Override
    public void bind(
            Activity activity,
            AdapterNativeFullscreenBinding carrier
    ) {
        View media = obtainMediaView(activity);
        // The media view is optional; when present it fills the slot, since -1 is MATCH_PARENT for
        // both dimensions.
        if (media != null) {
            carrier.getMediaSlot().addView(
                    media, new FrameLayout.LayoutParams(-1, -1));
        }
        // A new attribution object is built on every bind, tied to this carrier's logo slot.
        bindNative(carrier.getHostRoot(), new TapBDNativeAttribution(requireAd(), carrier),
                carrier.getClickViews(), carrier.getCreativeViews(),
                carrier.getDirectDownloadViews());
    }

    @Override
    public boolean updateFullscreenCreativeViews(
            List<View> creativeViews
    ) {
        // Creative-only updates pass empty click and direct-download lists.
        return updateInteractionViews(
                Collections.emptyList(), creativeViews, Collections.emptyList());
    }

    @Override
    public boolean updateFullscreenInteractionViews(
            List<View> clickViews,
            List<View> creativeViews,
            List<View> directDownloadViews
    ) {
        return updateInteractionViews(clickViews, creativeViews, directDownloadViews);
    }
}
