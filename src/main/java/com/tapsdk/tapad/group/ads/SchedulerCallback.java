package com.tapsdk.tapad.group.ads;

/**
 * What AdReporter keeps of an ad: whether it was marked reported.
 */
public final class SchedulerCallback {

    public volatile boolean reported;
}
