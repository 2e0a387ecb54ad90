/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

/** Hears whether a bid notice went through; the adapters pass none. */
public interface BiddingListener {
}
