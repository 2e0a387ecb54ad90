/*
 * Holds one strategy's settings, written by setters; its id, its version and the ids of the
 * strategies it depends on can be read back.
 */
package com.lorradex.config;

import java.util.List;

/**
 * A server strategy: its version, the strategies it depends on, its functions and outputs.
 */
public class StrategyConfig {

    private String strategyId;
    /**
     * An int, so an unset version reads 0.
     */
    private int version;
    private List<String> dependStrategyIds;
    private List<FunctionConfig> functions;
    private List<OutputConfig> outputs;

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDependStrategyIds(List<String> dependStrategyIds) {
        this.dependStrategyIds = dependStrategyIds;
    }

    public void setFunctions(List<FunctionConfig> functions) {
        this.functions = functions;
    }

    public void setOutputs(List<OutputConfig> outputs) {
        this.outputs = outputs;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the stored list itself, not a copy, and null if setDependStrategyIds never ran;
     * changes made through it change this config.
     */
    public List<String> getDependStrategyIds() {
        return dependStrategyIds;
    }
}
