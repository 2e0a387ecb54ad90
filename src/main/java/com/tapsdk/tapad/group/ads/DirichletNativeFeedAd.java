/*
 * Wraps a NativeFeedAd for the app. Each getter and action hands off to the wrapped ad, and the
 * constructor stores this wrapper in the ad's adRef so the ad can reach back to it. The app reads
 * title, description and media from the session, then binds its views together with a listener.
 * Win and loss notices go through the ad's bidHooks, with the ad itself as the subject.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

/**
 * A loaded self-rendered feed ad, as the app holds it: its parts, and the binding of the app's
 * views to it.
 */
public class DirichletNativeFeedAd {

    public interface NativeAdInteractionListener {
        void onAdShow();

        void onAdClick();
    }

    private final NativeFeedAd ad;

    public DirichletNativeFeedAd(NativeFeedAd ad) {
        this.ad = ad;
        ad.adRef.set(this);
    }

    public String getTitle() {
        return ad.nativeSession.getTitle();
    }

    public String getDescription() {
        return ad.nativeSession.getDescription();
    }

    public View getMediaView() {
        return ad.nativeSession.getMediaView();
    }

    public void bindAdToView(Activity activity, FrameLayout container, List<View> clickViews,
                             NativeAdInteractionListener listener) {
        // The listener is set before bind, so any show or click the session reports while binding
        // already finds it.
        ad.feedListener = listener;
        ad.bind(activity, container, clickViews);
    }

    public boolean isValid() {
        return ad.isValid();
    }

    public void destroy() {
        ad.destroy();
    }

    public Map<String, Object> getDirichletExtraInfo() {
        return ad.getExtras();
    }

    public void sendWinNotification(long secondPrice) {
        ad.bidHooks.reportSecondPrice(ad, secondPrice);
    }

    public void sendLossNotification(long winPrice, String lossReason, String winBidder) {
        ad.bidHooks.reportWinPrice(ad, winPrice, lossReason, winBidder);
    }
}
