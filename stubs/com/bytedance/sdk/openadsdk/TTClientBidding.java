/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers.
 */
package com.bytedance.sdk.openadsdk;

public interface TTClientBidding {

    void win(Double price);

    void loss(Double price, String reason, String winBidder);
}
