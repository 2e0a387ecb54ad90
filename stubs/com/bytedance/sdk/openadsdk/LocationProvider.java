/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers: init answers
 * success for a non-empty app id and failure otherwise.
 */
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {

    double getLatitude();

    double getLongitude();
}
