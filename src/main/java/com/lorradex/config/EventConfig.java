package com.lorradex.config;

/**
 * An event a rule listens for.
 */
public class EventConfig {

    private String type;
    private String event;

    public void setType(String type) {
        this.type = type;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
