/*
 * Holds a rule's time-window settings, written by setters; the type and length can be read back.
 */
package com.lorradex.config;

/**
 * The time window a rule aggregates over.
 */
public class TimeWindowConfig {

    private String type;
    /**
     * The three longs read 0 until set; their unit is not fixed here.
     */
    private long time;
    private long bucketSize;
    private long updateTime;

    public void setType(String type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setBucketSize(long bucketSize) {
        this.bucketSize = bucketSize;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
