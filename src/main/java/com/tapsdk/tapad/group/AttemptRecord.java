package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;

import java.util.Map;

/**
 * One provider load of a source, with the consumer its no-fill notice goes to.
 */
public final class AttemptRecord {

    public final int routeKey;
    public final AdapterConsumer<Map<String, Object>> noticeConsumer;
    public volatile boolean returned;
    public volatile boolean failed;
    public volatile boolean loaded;
    public volatile boolean aborted;

    public AttemptRecord(int routeKey, AdapterConsumer<Map<String, Object>> noticeConsumer) {
        this.routeKey = routeKey;
        this.noticeConsumer = noticeConsumer;
    }
}
