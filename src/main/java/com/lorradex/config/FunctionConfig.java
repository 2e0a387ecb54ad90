/*
 * Pairs a strategy function's expression with the name its result goes under; both are set by
 * setters.
 */
package com.lorradex.config;

/**
 * A function of a strategy.
 */
public class FunctionConfig {

    private String functionEL;
    private String as;

    public void setFunctionEL(String functionEL) {
        this.functionEL = functionEL;
    }

    public void setAs(String as) {
        this.as = as;
    }
}
