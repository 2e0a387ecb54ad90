/*
 * Single-method callback that hands one boolean result back to its caller.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

public interface BooleanCallback {

    void onResult(boolean value);
}
