/*
 * Supplies the bridge's notice response; null counts as bridge_unavailable.
 */
package com.tapsdk.tapad.group.ads;

import org.json.JSONObject;

public interface NoticeSource {
    JSONObject get();
}
