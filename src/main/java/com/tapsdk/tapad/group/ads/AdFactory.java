/*
 * Creates the ad wrapper that fits each kind of adapter session, and runs the bid step for a
 * loaded ad. reportBidResult reads tracking metadata from the ad's session and initializes the ad
 * with it. It then reads the session price and asks ProviderBridgeRuntime to evaluate the bid,
 * storing the verdict in the ad. The factory methods create a new wrapper on each call and share
 * no state.
 */
package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;
import com.tapsdk.tapad.internal.runtime.ProviderBridgeRuntime;

import java.util.Collections;
import java.util.Map;

public abstract class AdFactory {

    public static AdEntity createBannerAd(AdapterBannerSession session) {
        return new BannerAd(session);
    }

    public static AdEntity createExpressFeedAd(AdapterExpressFeedSession session) {
        return new ExpressFeedAd(session);
    }

    public static AdEntity createNativeFeedAd(AdapterNativeFeedSession session) {
        return new NativeFeedAd(session);
    }

    public static AdEntity createInterstitialAd(AdapterInterstitialSession session) {
        return new InterstitialAd(session);
    }

    /**
     * A native splash session gets a NativeSplashAd so its native-only data is reachable; any
     * other splash session gets the plain SplashAd.
     */
    public static AdEntity createSplashAd(AdapterSplashSession session) {
        if (session instanceof AdapterNativeSplashSession) {
            return new NativeSplashAd((AdapterNativeSplashSession) session);
        }
        return new SplashAd(session);
    }

    public static AdEntity createRewardAd(AdapterRewardSession session) {
        return new RewardAdBridge(session);
    }

    /**
     * Returns false when networkType or request is null, when initialize fails, or when the bridge
     * gives no verdict. Otherwise it returns true and ad.bidAccepted holds the verdict, so true
     * means the bid was evaluated, not that it was accepted.
     */
    public static boolean reportBidResult(AdEntity ad, String placementId, AdNetworkType networkType, boolean initFlag,
                                          int initOption, DirichletAdRequest request, String codeId, int index,
                                          long startTime, int level, long deadline) {
        if (networkType == null || request == null) {
            return false;
        }
        TrackInfo trackInfo;
        // Any throwable here, including a failed cast of ad to AdSessionBase, falls back to
        // TrackInfo.EMPTY, so the bid still runs without network track ids.
        try {
            Map<String, ?> metadata = ((AdSessionBase) ad).session.getMetadata();
            if (metadata == null) {
                metadata = Collections.emptyMap();
            }
            if (metadata.isEmpty()) {
                trackInfo = TrackInfo.EMPTY;
            } else {
                Object adnTrackId = metadata.get("adn_track_id");
                Object adnExtraInfo = metadata.get("adn_extra_info");
                // A missing key becomes an empty string, and any other value goes through
                // String.valueOf, so a numeric id 42 becomes "42".
                trackInfo = new TrackInfo(adnTrackId == null ? "" : String.valueOf(adnTrackId),
                        adnExtraInfo == null ? "" : String.valueOf(adnExtraInfo));
            }
        } catch (Throwable ignored) {
            trackInfo = TrackInfo.EMPTY;
        }
        if (!ad.initialize(placementId, codeId, trackInfo.adnTrackId, networkType, request.expressViewAcceptedWidth,
                request.expressViewAcceptedHeight, initFlag, initOption)) {
            return false;
        }

        // The price stays 0 when getPrice throws, so the bridge still gets a value.
        long price = 0L;
        try {
            price = ((AdSessionBase) ad).session.getPrice();
        } catch (Throwable ignored) {
        }
        String adTrackId = ad.getAdTrackId();
        BidContext bidContext = (BidContext) ad.bidContextRef.get();
        // The slot id is sent as an empty string when the ad has no bid context.
        Boolean accepted = ProviderBridgeRuntime.evaluateBid(placementId, index, startTime, level, price, deadline,
                adTrackId,
                bidContext == null ? "" : bidContext.slotId,
                trackInfo.adnExtraInfo);
        // A null verdict leaves bidAccepted unchanged and reports failure.
        if (accepted == null) {
            return false;
        }
        ad.bidAccepted = accepted;
        return true;
    }
}
