package com.tapsdk.tapad.group.adapter;

public interface AdapterSplashSession extends AdapterAdSession {

    /**
     * Wall-clock milliseconds after which the ad may no longer show; 0 means no expiry.
     */
    long getExpirationTimestamp();
}
