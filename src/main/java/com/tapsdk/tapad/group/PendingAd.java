package com.tapsdk.tapad.group;

/**
 * One source's load within a schedule.
 */
public interface PendingAd {
}
