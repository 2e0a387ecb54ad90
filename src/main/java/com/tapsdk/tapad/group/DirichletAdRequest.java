/*
 * A Parcelable bag of request values that the Builder fills and the loaders read. writeToParcel
 * and the Parcel constructor must keep the same field order and types, because a Parcel is read by
 * position. A new field therefore has to be added at the same place in both.
 */
package com.tapsdk.tapad.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the app asks for: the ad space and the request's facts.
 */
public class DirichletAdRequest implements Parcelable {

    /**
     * The creator the platform uses to rebuild requests from a Parcel.
     */
    public static final Parcelable.Creator<DirichletAdRequest> CREATOR = new DirichletAdRequestCreator();

    public long spaceId;
    public long minaId;
    public String query;
    public String userId;
    public String extra1;
    public String rewardName;
    public int rewardAmount;
    /**
     * These sizes are plain ints, left at 0 when the Builder never sets them.
     */
    public int expressViewAcceptedWidth;
    public int expressViewAcceptedHeight;
    public int expressImageAcceptedWidth;
    public int expressImageAcceptedHeight;
    /** Banner refresh interval in seconds. */
    public int slideInternal = 30;
    /** How many ads a feed load asks for. */
    public int adCount = 1;

    /**
     * Package-private so apps go through the Builder; fields keep their defaults (slideInternal
     * 30, adCount 1) until they are set.
     */
    DirichletAdRequest() {
    }

    public DirichletAdRequest(Parcel in) {
        // Each read must mirror writeToParcel one for one; a missed or reordered read shifts every
        // field after it.
        spaceId = in.readLong();
        minaId = in.readLong();
        query = in.readString();
        userId = in.readString();
        extra1 = in.readString();
        rewardName = in.readString();
        rewardAmount = in.readInt();
        expressViewAcceptedWidth = in.readInt();
        expressViewAcceptedHeight = in.readInt();
        expressImageAcceptedWidth = in.readInt();
        expressImageAcceptedHeight = in.readInt();
        slideInternal = in.readInt();
        adCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(spaceId);
        out.writeLong(minaId);
        out.writeString(query);
        out.writeString(userId);
        out.writeString(extra1);
        out.writeString(rewardName);
        out.writeInt(rewardAmount);
        out.writeInt(expressViewAcceptedWidth);
        out.writeInt(expressViewAcceptedHeight);
        out.writeInt(expressImageAcceptedWidth);
        out.writeInt(expressImageAcceptedHeight);
        out.writeInt(slideInternal);
        out.writeInt(adCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no contents flags are set.
        return 0;
    }

    public static class Builder {
        /**
         * The Builder changes one request, and build returns that same object, so a with-call made
         * after build still changes the request already built.
         */
        private final DirichletAdRequest request = new DirichletAdRequest();

        public Builder withSpaceId(long spaceId) {
            request.spaceId = spaceId;
            return this;
        }

        public Builder withMinaId(long minaId) {
            request.minaId = minaId;
            return this;
        }

        public Builder withQuery(String query) {
            request.query = query;
            return this;
        }

        public Builder withUserId(String userId) {
            request.userId = userId;
            return this;
        }

        public Builder withExtra1(String extra1) {
            request.extra1 = extra1;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            request.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            request.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withExpressViewAcceptedSize(int width, int height) {
            request.expressViewAcceptedWidth = width;
            request.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder withExpressImageAcceptedSize(int width, int height) {
            request.expressImageAcceptedWidth = width;
            request.expressImageAcceptedHeight = height;
            return this;
        }

        /**
         * Seconds, not milliseconds; there is no range check, so 0 or a negative value is stored
         * as given.
         */
        public Builder withSlideInternal(int seconds) {
            request.slideInternal = seconds;
            return this;
        }

        /**
         * No range check here either; LoadSession passes the value into every adapter load request
         * as the ad count.
         */
        public Builder withAdCount(int adCount) {
            request.adCount = adCount;
            return this;
        }

        public DirichletAdRequest build() {
            return request;
        }
    }
}
