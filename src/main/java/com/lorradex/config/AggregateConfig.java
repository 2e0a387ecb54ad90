/*
 * Holds one aggregation's settings as mutable fields, each written only by its own setter. The
 * nested trigger event and range are kept by reference, so later changes to those objects show
 * through here.
 */
package com.lorradex.config;

/**
 * One aggregation of a rule.
 */
public class AggregateConfig {

    private String function;
    private String functionEL;
    private String as;
    private String filter;
    private String completeEvent;
    private String field;
    private String pattern;
    /**
     * Primitive, so quantile reads 0.0 and orderAsc reads false until set; an unset value can't be
     * told from an explicit zero or false.
     */
    private double quantile;
    private String orderValue;
    private boolean orderAsc;
    private EventConfig trigger;
    /**
     * A RangeParam whose start and end are both null or empty counts as empty by its isEmpty.
     */
    private RangeParam param;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setFunctionEL(String functionEL) {
        this.functionEL = functionEL;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setCompleteEvent(String completeEvent) {
        this.completeEvent = completeEvent;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setQuantile(double quantile) {
        this.quantile = quantile;
    }

    public void setOrderValue(String orderValue) {
        this.orderValue = orderValue;
    }

    public void setOrderAsc(boolean orderAsc) {
        this.orderAsc = orderAsc;
    }

    public void setTrigger(EventConfig trigger) {
        this.trigger = trigger;
    }

    public void setParam(RangeParam param) {
        this.param = param;
    }
}
