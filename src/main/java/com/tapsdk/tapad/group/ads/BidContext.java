package com.tapsdk.tapad.group.ads;

/**
 * Where an ad bids: its slot.
 */
public final class BidContext {

    public final String slotId;

    public BidContext(String slotId) {
        this.slotId = slotId;
    }
}
