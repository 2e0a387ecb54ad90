package com.tapsdk.tapad;

/**
 * What the app hands to {@code DirichletSdk.init}.
 */
public class TapAdConfig {

    public long mMediaId;
    public boolean mIsDebug;
    /**
     * The mediation config, one JSON document: the networks to start and each ad space's sources
     * (see README).
     */
    public String mMediationConfig;
    /**
     * Init reports a timeout after this many milliseconds; zero or less waits for the networks.
     */
    public long mInitTimeoutMs;
}
