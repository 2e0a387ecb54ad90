package com.tapsdk.tapad.group.adapter;

public final class AdapterRewardLoadRequest {

    private final AdapterLoadRequest common;
    private final boolean selfRendered;
    private final int acceptedImageWidthPx;
    private final int acceptedImageHeightPx;
    private final int rewardAmount;
    private final String rewardName;
    private final String userId;
    private final String rewardExtra;

    /**
     * Null strings become "".
     */
    public AdapterRewardLoadRequest(AdapterLoadRequest common, boolean selfRendered,
                                    int acceptedImageWidthPx, int acceptedImageHeightPx,
                                    int rewardAmount, String rewardName, String userId,
                                    String rewardExtra) {
        this.common = common;
        this.selfRendered = selfRendered;
        this.acceptedImageWidthPx = acceptedImageWidthPx;
        this.acceptedImageHeightPx = acceptedImageHeightPx;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName == null ? "" : rewardName;
        this.userId = userId == null ? "" : userId;
        this.rewardExtra = rewardExtra == null ? "" : rewardExtra;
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

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getUserId() {
        return userId;
    }

    public String getRewardExtra() {
        return rewardExtra;
    }
}
