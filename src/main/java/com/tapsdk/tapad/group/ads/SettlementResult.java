package com.tapsdk.tapad.group.ads;

/**
 * The prices one settlement gave an ad: its bid, the highest losing price, and what it was told
 * on a loss or a win.
 */
public final class SettlementResult {

    public static final SettlementResult EMPTY = new SettlementResult(0L, 0L, 0L, 0L);

    public final long bidPrice;
    public final long highestLosingPrice;
    public final long lossPrice;
    public final long winningPrice;

    public SettlementResult(long bidPrice, long highestLosingPrice, long lossPrice, long winningPrice) {
        this.bidPrice = bidPrice;
        this.highestLosingPrice = highestLosingPrice;
        this.lossPrice = lossPrice;
        this.winningPrice = winningPrice;
    }
}
