/*
 * Contract for one loaded network ad: it takes an event sink, exposes metadata and a price,
 * receives win and loss notices, and can be destroyed.
 */
package com.tapsdk.tapad.group.adapter;

import java.util.Map;

/**
 * One loaded ad of a network.
 */
public interface AdapterAdSession {

    void setEventSink(AdapterAdEventSink sink);

    Map<String, Object> getMetadata();

    long getPrice();

    void sendWin(long highestLosingPrice, long winningPrice, String winnerName);

    void sendLoss(long winningPrice, String lossReason, String winBidder);

    /**
     * Unless an implementation overrides it, the four-argument form drops providerSource and calls
     * the three-argument one.
     */
    default void sendLoss(long winningPrice, String lossReason, String winBidder, String providerSource) {
        sendLoss(winningPrice, lossReason, winBidder);
    }

    void destroy();

    /**
     * Sessions that do not override this always report valid.
     */
    default boolean isValid() {
        return true;
    }
}
