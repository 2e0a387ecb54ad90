/*
 * Holds one custom function's settings, each written by its setter: its name, its output name, the
 * fields it reads and the rule ids it spans.
 */
package com.lorradex.config;

import java.util.List;

/**
 * A custom function over fields of the listed rules.
 */
public class CustomFunctionConfig {

    private String function;
    private String as;
    /**
     * Both lists are stored as given, not copied, so the caller's later edits show here.
     */
    private List<String> fields;
    private List<String> ruleIds;
    private boolean getAds;
    private String separator;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setRuleIds(List<String> ruleIds) {
        this.ruleIds = ruleIds;
    }

    public void setGetAds(boolean getAds) {
        this.getAds = getAds;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
