package com.tapsdk.tapad.group.adapter;

/**
 * The part of a load request that every format has.
 */
public final class AdapterLoadRequest {

    private final String placementId;
    private final int acceptedWidthPx;
    private final int acceptedHeightPx;
    private final int adCount;
    private final String query;

    /**
     * A size of zero or less is unspecified; an adCount below 1 is 1; a null query is "".
     */
    public AdapterLoadRequest(String placementId, int acceptedWidthPx, int acceptedHeightPx,
                              int adCount, String query) {
        this.placementId = placementId;
        this.acceptedWidthPx = acceptedWidthPx;
        this.acceptedHeightPx = acceptedHeightPx;
        this.adCount = Math.max(1, adCount);
        this.query = query == null ? "" : query;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAcceptedWidthPx() {
        return acceptedWidthPx;
    }

    public int getAcceptedHeightPx() {
        return acceptedHeightPx;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getQuery() {
        return query;
    }
}
