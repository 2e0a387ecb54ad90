package com.tapsdk.tapad.group.ads;

import org.json.JSONObject;

/**
 * Decides whether an ad may show now, and registers it as showing when it may.
 */
public final class MediationShowAdmissionBridge {

    private MediationShowAdmissionBridge() {
    }

    /**
     * Refuses a destroyed ad, an Activity that is finishing or destroyed, and an ad already on
     * screen.
     */
    public static boolean admit(AdSessionBase ad, int formatCode, JSONObject activityInfo,
                                boolean callbackReady) {
        if (ad.destroyed.get() || activityInfo == null
                || activityInfo.optBoolean("finishing") || activityInfo.optBoolean("destroyed")) {
            return false;
        }
        return ShowingAdRegistry.INSTANCE.add(ad);
    }
}
