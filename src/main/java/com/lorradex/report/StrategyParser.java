/*
 * Parses a JSON array of strategies into StrategyConfig objects. Each gets an id, a version
 * defaulting to 1 and a list of strategy ids it depends on, plus, from the nested "config" object,
 * a list of functions and a list of outputs; the outputs are parsed by ConfigParser.parseOutput.
 * Non-object entries are skipped and order is kept. parseStrategies returns null for a null or
 * empty array and for any throwable, which drops every strategy already parsed.
 */
package com.lorradex.report;

import com.lorradex.config.FunctionConfig;
import com.lorradex.config.OutputConfig;
import com.lorradex.config.StrategyConfig;
import com.lorradex.meta.SourceTag;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SourceTag(ids = {0, 1, 69, 44})
public class StrategyParser {
    // Only functionEL and as are read; absent keys become empty strings.
    private static FunctionConfig parseFunction(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        FunctionConfig functionConfig = new FunctionConfig();
        functionConfig.setFunctionEL(jsonObject.optString("functionEL"));
        functionConfig.setAs(jsonObject.optString("as"));
        return functionConfig;
    }

    private static StrategyConfig parseStrategy(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        StrategyConfig strategyConfig = new StrategyConfig();
        strategyConfig.setStrategyId(jsonObject.optString("strategyId"));
        // A missing or non-numeric version becomes 1 rather than optInt's usual 0.
        strategyConfig.setVersion(jsonObject.optInt("version", 1));

        JSONArray dependStrategyIdsArray = jsonObject.optJSONArray("dependStrategyIds");
        if (dependStrategyIdsArray != null && dependStrategyIdsArray.length() > 0) {
            // Unlike the other lists here this is a CopyOnWriteArrayList, so an iteration works on
            // a snapshot even if the list is modified later.
            List<String> dependStrategyIds = new CopyOnWriteArrayList<>();
            for (int i = 0; i < dependStrategyIdsArray.length(); i++) {
                String strategyId = dependStrategyIdsArray.optString(i);
                // Empty ids are skipped; if none remain, setDependStrategyIds is not called.
                if (strategyId != null && strategyId.length() > 0) {
                    dependStrategyIds.add(strategyId);
                }
            }
            if (!dependStrategyIds.isEmpty()) {
                strategyConfig.setDependStrategyIds(dependStrategyIds);
            }
        }

        JSONObject configJson = jsonObject.optJSONObject("config");
        // Without "config", functions and outputs stay unset, but the id, version and dependencies
        // are still kept.
        if (configJson != null) {
            JSONArray functionsArray = configJson.optJSONArray("functions");
            // An array holding only non-object entries still sets an empty list, while a missing
            // or empty array sets nothing.
            if (functionsArray != null && functionsArray.length() > 0) {
                List<FunctionConfig> functions = new ArrayList<>();
                for (int i = 0; i < functionsArray.length(); i++) {
                    JSONObject functionJson = functionsArray.optJSONObject(i);
                    if (functionJson != null) {
                        FunctionConfig functionConfig = parseFunction(functionJson);
                        if (functionConfig != null) {
                            functions.add(functionConfig);
                        }
                    }
                }
                strategyConfig.setFunctions(functions);
            }

            JSONArray outputsArray = configJson.optJSONArray("outputs");
            if (outputsArray != null && outputsArray.length() > 0) {
                List<OutputConfig> outputs = new ArrayList<>();
                for (int i = 0; i < outputsArray.length(); i++) {
                    JSONObject outputJson = outputsArray.optJSONObject(i);
                    if (outputJson != null) {
                        OutputConfig outputConfig = ConfigParser.parseOutput(outputJson);
                        if (outputConfig != null) {
                            outputs.add(outputConfig);
                        }
                    }
                }
                strategyConfig.setOutputs(outputs);
            }
        }
        return strategyConfig;
    }

    public static List<StrategyConfig> parseStrategies(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        try {
            List<StrategyConfig> strategies = new ArrayList<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject strategyJson = jsonArray.optJSONObject(i);
                if (strategyJson != null) {
                    StrategyConfig strategyConfig = parseStrategy(strategyJson);
                    if (strategyConfig != null) {
                        strategies.add(strategyConfig);
                    }
                }
            }
            return strategies;
        } catch (Throwable th) {
            return null;
        }
    }
}
