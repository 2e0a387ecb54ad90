package com.tapsdk.tapad.group.adapter;

public final class AdapterSplashLoadRequest {

    private final AdapterLoadRequest common;
    private final boolean selfRendered;
    private final int acceptedImageWidthPx;
    private final int acceptedImageHeightPx;
    private final long timeoutMillis;
    private final boolean doubleWindow;
    private final boolean providerPreload;

    public AdapterSplashLoadRequest(AdapterLoadRequest common, boolean selfRendered,
                                    int acceptedImageWidthPx, int acceptedImageHeightPx,
                                    long timeoutMillis, boolean doubleWindow,
                                    boolean providerPreload) {
        this.common = common;
        this.selfRendered = selfRendered;
        this.acceptedImageWidthPx = acceptedImageWidthPx;
        this.acceptedImageHeightPx = acceptedImageHeightPx;
        this.timeoutMillis = timeoutMillis;
        this.doubleWindow = doubleWindow;
        this.providerPreload = providerPreload;
    }

    public AdapterLoadRequest getCommon() {
        return common;
    }

    public boolean isSelfRendered() {
        return selfRendered;
    }

    public int getAcceptedImageWidthPx() {
        return acceptedImageWidthPx;
    }

    public int getAcceptedImageHeightPx() {
        return acceptedImageHeightPx;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public boolean isDoubleWindow() {
        return doubleWindow;
    }

    public boolean isProviderPreload() {
        return providerPreload;
    }
}
