/*
 * Wraps an ExpressFeedAd for the app. The constructor stores this wrapper in the ad's adRef, so
 * the ad can reach the object the app holds. Rendering goes to the ad's session, and the win or
 * loss notices go to the ad's bid hooks.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.ads.feed.FeedOption;

import java.util.Map;

/**
 * A loaded express feed ad, as the app holds it; render() gives its view to the listener.
 */
public class DirichletExpressFeedAd {

    public interface ExpressRenderListener {
        void onAdClicked(View view);

        void onAdShow(View view);

        void onAdClosed(View view);

        void onRenderSuccess(View view);

        void onRenderFail(View view, DirichletExpressFeedAd ad, int code, String msg);
    }

    private final ExpressFeedAd ad;

    public DirichletExpressFeedAd(ExpressFeedAd ad) {
        this.ad = ad;
        ad.adRef.set(this);
    }

    public void setExpressRenderListener(ExpressRenderListener listener) {
        ad.expressListener = listener;
    }

    /**
     * The session is cast to the express feed kind, so the wrapped ad must hold such a session or
     * this throws. The FeedOption is turned into the session's render options first.
     */
    public void render(FeedOption option) {
        ((AdapterExpressFeedSession) ad.session).render(ExpressFeedAd.buildRenderOptions(option));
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
