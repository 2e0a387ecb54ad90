package com.tapsdk.tapad.internal.ionia;

/**
 * Whether reward ads carry an Ionia marker; off unless a policy turns it on.
 */
public final class IoniaManager {

    public static final IoniaManager INSTANCE = new IoniaManager();

    public static final class Policy {
        public boolean rewardEnabled;
        public boolean markerEnabled;
    }

    public volatile boolean enabled;
    public volatile Policy policy;

    public boolean isReady() {
        return IoniaClient.INSTANCE.started && policy != null;
    }
}
