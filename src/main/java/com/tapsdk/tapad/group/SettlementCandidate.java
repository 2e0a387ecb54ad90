package com.tapsdk.tapad.group;

/**
 * One ad's part in a settlement: whether it won, its bid, the floor it had to beat, the amount
 * it pays or lost to, and the winner's network.
 */
public final class SettlementCandidate {

    public final boolean won;
    public final String bidId;
    public final long bidPrice;
    public final long floorPrice;
    public final long amount;
    public final int networkValue;

    public SettlementCandidate(boolean won, String bidId, long bidPrice, long floorPrice, long amount,
                               int networkValue) {
        this.won = won;
        this.bidId = bidId;
        this.bidPrice = bidPrice;
        this.floorPrice = floorPrice;
        this.amount = amount;
        this.networkValue = networkValue;
    }
}
