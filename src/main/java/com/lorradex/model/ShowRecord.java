/*
 * Keeps the time of one ad show, fixed at construction.
 */
package com.lorradex.model;

/**
 * One ad show.
 */
public class ShowRecord {

    private final long time;

    public ShowRecord(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
