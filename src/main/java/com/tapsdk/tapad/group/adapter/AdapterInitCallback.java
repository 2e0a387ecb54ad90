/*
 * Reports the outcome of a network's init, either success or a failure code with a message.
 */
package com.tapsdk.tapad.group.adapter;

public interface AdapterInitCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
