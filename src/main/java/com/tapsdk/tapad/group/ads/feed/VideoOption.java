/*
 * Holds how a feed ad's video auto-plays; the default is ALWAYS.
 */
package com.tapsdk.tapad.group.ads.feed;

public class VideoOption {

    public enum AutoPlayPolicy {
        ALWAYS,
        WIFI,
        NEVER
    }

    public AutoPlayPolicy autoPlayPolicy = AutoPlayPolicy.ALWAYS;
}
