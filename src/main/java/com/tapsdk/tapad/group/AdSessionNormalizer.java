/*
 * normalize works from the owning LoadSession's settlement, source config and timing. It builds
 * the entity for the load's format, fills in the request, source, bid context and session id, then
 * asks AdFactory.reportBidResult whether the bid stands.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;
import com.tapsdk.tapad.group.ads.AdEntity;
import com.tapsdk.tapad.group.ads.AdFactory;
import com.tapsdk.tapad.group.ads.AdSessionBase;
import com.tapsdk.tapad.group.ads.BidContext;

/**
 * Turns a source's adapter session into the ad entity of the load's format and puts it through
 * the bid step; null when the bid is refused.
 */
public final class AdSessionNormalizer {

    public final LoadSession owner;

    public AdSessionNormalizer(LoadSession owner) {
        this.owner = owner;
    }

    public AdEntity normalize(AdapterAdSession session) {
        LoadContext loadContext = owner.settlement.loadContext;
        AdEntity entity;
        // The session must be the adapter type of the load's format, or the cast throws
        // ClassCastException; any format not listed, SplashAd among them, builds a splash ad.
        switch (loadContext.format) {
            case Banner:
                entity = AdFactory.createBannerAd((AdapterBannerSession) session);
                break;
            case ExpressFeedAd:
                entity = AdFactory.createExpressFeedAd((AdapterExpressFeedSession) session);
                break;
            case NativeFeedAd:
                entity = AdFactory.createNativeFeedAd((AdapterNativeFeedSession) session);
                break;
            case InterstitialAd:
                entity = AdFactory.createInterstitialAd((AdapterInterstitialSession) session);
                break;
            case RewardedAd:
                entity = AdFactory.createRewardAd((AdapterRewardSession) session);
                break;
            default:
                entity = AdFactory.createSplashAd((AdapterSplashSession) session);
                break;
        }
        entity.request = loadContext.request;
        entity.mediationSource = owner.config;
        // Each normalize sets a fresh BidContext for the source's placement, replacing any it held
        // before.
        entity.bidContextRef.set(new BidContext(owner.config.placementId));
        ((AdSessionBase) entity).sessionId = owner.settlement.adRequestId;
        // The space id goes as a string, and the network is looked up by the source's id, giving
        // null for an unknown one. The source's index and the load's start and deadline uptimes
        // are passed on.
        boolean bid = AdFactory.reportBidResult(entity, String.valueOf(loadContext.request.spaceId),
                AdNetworkType.getAdNetworkForValue(owner.config.network), true, 0, loadContext.request,
                owner.config.placementId, owner.index, owner.startUptimeMs, 0, owner.deadlineUptimeMs);
        // Both the call's result and the entity's bidAccepted flag must be true; otherwise the
        // entity is dropped and null is returned.
        return bid && entity.bidAccepted ? entity : null;
    }
}
