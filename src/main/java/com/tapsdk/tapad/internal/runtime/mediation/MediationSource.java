package com.tapsdk.tapad.internal.runtime.mediation;

import org.json.JSONObject;

/**
 * One source of an ad space in one load: a network's placement with its price, and, once the
 * load settles, the prices of its settlement.
 */
public final class MediationSource {

    public final int id;
    public final int network;
    public final String placementId;
    /** The configured price in fen; a bidding source bids the network's price instead. */
    public final long price;
    public final boolean bidding;
    public final boolean selfRendered;
    /** Interstitial: 1 a popup, anything else full screen. */
    public final int presentationStyle;
    /** Splash: shown in two windows, and preloaded by the network. */
    public final boolean doubleWindow;
    public final boolean preload;
    public volatile long winningPrice;
    public volatile long highestLosingPrice;
    public volatile int winnerNetwork;

    public MediationSource(JSONObject config) {
        id = config.optInt("id");
        network = config.optInt("network");
        placementId = config.optString("placement_id", "");
        price = config.optLong("price");
        bidding = config.optBoolean("bidding");
        selfRendered = config.optBoolean("self_rendered");
        presentationStyle = config.optInt("presentation_style", 2);
        doubleWindow = config.optBoolean("double_window", true);
        preload = config.optBoolean("preload");
    }
}
