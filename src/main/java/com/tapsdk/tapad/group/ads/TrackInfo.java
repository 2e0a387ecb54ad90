package com.tapsdk.tapad.group.ads;

/**
 * The provider's track id and extra info, read from a session's metadata.
 */
public final class TrackInfo {

    public static final TrackInfo EMPTY = new TrackInfo("", "");

    public final String adnTrackId;
    public final String adnExtraInfo;

    public TrackInfo(String adnTrackId, String adnExtraInfo) {
        this.adnTrackId = adnTrackId;
        this.adnExtraInfo = adnExtraInfo;
    }
}
