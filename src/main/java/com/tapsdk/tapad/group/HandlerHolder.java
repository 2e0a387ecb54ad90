/*
 * Wraps a Handler so InitTracker can post and cancel its init timeout on it.
 */
package com.tapsdk.tapad.group;

import android.os.Handler;

public final class HandlerHolder {

    public final Handler handler;

    public HandlerHolder(Handler handler) {
        this.handler = handler;
    }
}
