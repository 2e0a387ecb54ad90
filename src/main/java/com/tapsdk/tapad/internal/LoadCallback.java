/*
 * Declares the failure half of a load callback; AdLoadCallback adds success.
 */
package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.exceptions.ClientException;

public interface LoadCallback {

    void onFailure(ClientException e);
}
