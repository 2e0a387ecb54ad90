/*
 * Callback that passes a provider notice, possibly null, to an ad session.
 */
package com.tapsdk.tapad.group.ads;

import org.json.JSONObject;

public interface NoticeDelivery {
    void deliver(JSONObject notice);
}
