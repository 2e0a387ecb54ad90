package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.views.AdContainerView;

import java.util.Map;

/**
 * A loaded banner, as the app holds it.
 */
public class DirichletBannerAd {

    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    private final BannerAd ad;

    public DirichletBannerAd(BannerAd ad) {
        this.ad = ad;
        ad.adRef.set(this);
    }

    public void setBannerInteractionListener(BannerInteractionListener listener) {
        ad.bannerListener = listener;
    }

    /**
     * The banner's view, for the app to put in its layout; null once destroyed.
     */
    public View getBannerView() {
        if (ad.bannerView == null && !ad.destroyed.get()) {
            View view = ((AdapterBannerSession) ad.session).getView();
            if (view != null) {
                AdContainerView container = new AdContainerView(view.getContext());
                container.attach(view, "banner", ad.getNetworkType());
                ad.bannerView = container;
            }
        }
        return ad.bannerView;
    }

    /**
     * Pins the banner to the top (location 0) or bottom of the Activity, marginPx from that edge:
     * the session attaches it, or, where it does not, the SDK places the banner's view.
     */
    public void show(Activity activity, int location, int marginPx) {
        if (ad.destroyed.get() || ((AdapterBannerSession) ad.session).show(activity, location, marginPx)) {
            return;
        }
        View view = getBannerView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (view == null || content == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, location == 0 ? Gravity.TOP : Gravity.BOTTOM);
        params.setMargins(0, location == 0 ? marginPx : 0, 0, location == 0 ? 0 : marginPx);
        content.addView(view, params);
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

    /** The app's own auction: this ad won, and the second price was this. */
    public void sendWinNotification(long secondPrice) {
        ad.bidHooks.reportSecondPrice(ad, secondPrice);
    }

    /** The app's own auction: this ad lost to this price and bidder. */
    public void sendLossNotification(long winPrice, String lossReason, String winBidder) {
        ad.bidHooks.reportWinPrice(ad, winPrice, lossReason, winBidder);
    }
}
