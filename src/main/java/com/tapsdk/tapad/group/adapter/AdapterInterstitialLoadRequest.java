package com.tapsdk.tapad.group.adapter;

public final class AdapterInterstitialLoadRequest {

    private final AdapterLoadRequest common;
    private final boolean selfRendered;
    private final int presentationStyle;
    private final long timeoutMillis;

    /**
     * presentationStyle 1 is a regular interstitial, anything else full screen.
     */
    public AdapterInterstitialLoadRequest(AdapterLoadRequest common, boolean selfRendered,
                                          int presentationStyle, long timeoutMillis) {
        this.common = common;
        this.selfRendered = selfRendered;
        this.presentationStyle = presentationStyle;
        this.timeoutMillis = timeoutMillis;
    }

    public AdapterLoadRequest getCommon() {
        return common;
    }

    public boolean isSelfRendered() {
        return selfRendered;
    }

    public int getPresentationStyle() {
        return presentationStyle;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
