/*
 * Single-method contract that maps an ad request id, a JSON array of items and a boolean flag to a
 * JSON array.
 */
package com.tapsdk.tapad.group;

import org.json.JSONArray;

public interface NoticeBridge {

    JSONArray queryNotices(String adRequestId, JSONArray items, boolean enabled);
}
