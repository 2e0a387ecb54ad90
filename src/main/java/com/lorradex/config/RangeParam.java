package com.lorradex.config;

/**
 * A range from start to end.
 */
public class RangeParam {

    private String start;
    private String end;

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /** Neither start nor end is set. */
    public boolean isEmpty() {
        return (start == null || start.isEmpty()) && (end == null || end.isEmpty());
    }
}
