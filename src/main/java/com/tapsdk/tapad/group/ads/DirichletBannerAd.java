package com.tapsdk.tapad.group.ads;

import android.view.View;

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
