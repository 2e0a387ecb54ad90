package com.lorradex.config;

/**
 * A value a rule or strategy outputs, under a name.
 */
public class OutputConfig {

    private String value;
    private String as;

    public void setValue(String value) {
        this.value = value;
    }

    public void setAs(String as) {
        this.as = as;
    }
}
