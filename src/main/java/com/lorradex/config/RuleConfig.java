/*
 * Holds one rule's settings, written by setters; only the rule id, rate and window can be read
 * back, through the three getters.
 */
package com.lorradex.config;

import java.util.List;

/**
 * A server rule: which events, grouped and aggregated over which window, and its outputs.
 */
public class RuleConfig {

    private String ruleId;
    private boolean getAds;
    /**
     * A float, so an unset rate reads 0.0f.
     */
    private float rate;
    private String filter;
    private String groupBy;
    /**
     * Null until setWindow runs, so getWindow can return null and callers must check.
     */
    private TimeWindowConfig window;
    /**
     * aggregate and postAggregate hold separate AggregateConfig lists, each stored by reference as
     * given.
     */
    private List<AggregateConfig> aggregate;
    private List<AggregateConfig> postAggregate;
    /**
     * Each output pairs a value with the name it is output under.
     */
    private List<OutputConfig> outputs;

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setGetAds(boolean getAds) {
        this.getAds = getAds;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setWindow(TimeWindowConfig window) {
        this.window = window;
    }

    public void setAggregate(List<AggregateConfig> aggregate) {
        this.aggregate = aggregate;
    }

    public void setPostAggregate(List<AggregateConfig> postAggregate) {
        this.postAggregate = postAggregate;
    }

    public void setOutputs(List<OutputConfig> outputs) {
        this.outputs = outputs;
    }

    public String getRuleId() {
        return ruleId;
    }

    public float getRate() {
        return rate;
    }

    public TimeWindowConfig getWindow() {
        return window;
    }
}
