package com.tapsdk.tapad.group.ads.feed;

/**
 * How an express feed ad renders: its size in px (-1 match parent, -2 wrap content) and video.
 */
public class FeedOption {

    public int expressWidth = -1;
    public int expressHeight = -2;
    public VideoOption videoOption;
}
