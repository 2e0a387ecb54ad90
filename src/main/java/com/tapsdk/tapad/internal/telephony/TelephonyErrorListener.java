/*
 * Callback that receives an exception reported by telephony code.
 */
package com.tapsdk.tapad.internal.telephony;

public interface TelephonyErrorListener {

    void onError(Exception error);
}
