/*
 * Turns JSON configuration into config objects: parseRules builds a RuleConfig for each object in
 * an array, reading its ruleId, getAds and rate and, from the nested "config" object, a filter, a
 * groupBy, a time window, two lists of aggregate functions and a list of outputs.
 * parseCustomFunctions does the same for custom functions. Missing keys take org.json's defaults
 * (empty string, 0, false, NaN) unless a fallback is passed, so parsed objects mostly hold empty
 * values rather than nulls. Both list methods return null for a null or empty array, and also
 * return null if anything throws. StrategyParser reuses parseOutput.
 */
package com.lorradex.report;

import android.text.TextUtils;

import com.lorradex.config.AggregateConfig;
import com.lorradex.config.CustomFunctionConfig;
import com.lorradex.config.EventConfig;
import com.lorradex.config.OutputConfig;
import com.lorradex.config.RangeParam;
import com.lorradex.config.RuleConfig;
import com.lorradex.config.TimeWindowConfig;
import com.lorradex.meta.SourceTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SourceTag(ids = {0, 1, 69, 42})
public class ConfigParser {
    // Returns null only for null input; an absent "type" or "event" becomes an empty string.
    public static EventConfig parseEvent(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        EventConfig eventConfig = new EventConfig();
        eventConfig.setType(jsonObject.optString("type"));
        eventConfig.setEvent(jsonObject.optString("event"));
        return eventConfig;
    }

    // All three numeric fields fall back to 0 when missing or not numeric, so an absent window
    // length cannot be told apart from an explicit 0.
    public static TimeWindowConfig parseTimeWindow(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TimeWindowConfig timeWindowConfig = new TimeWindowConfig();
        timeWindowConfig.setType(jsonObject.optString("type"));
        timeWindowConfig.setTime(jsonObject.optLong("time"));
        timeWindowConfig.setBucketSize(jsonObject.optLong("bucketSize"));
        timeWindowConfig.setUpdateTime(jsonObject.optLong("updateTime"));
        return timeWindowConfig;
    }

    // Builds one aggregate entry and is used for both the "aggregate" and "postAggregate" arrays
    // of a rule, so the two arrays share one format.
    private static AggregateConfig parseAggregateFunction(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AggregateConfig aggregateConfig = new AggregateConfig();
        aggregateConfig.setFunction(jsonObject.optString("function"));

        aggregateConfig.setFunctionEL(jsonObject.optString("functionEL"));
        aggregateConfig.setAs(jsonObject.optString("as"));
        aggregateConfig.setFilter(jsonObject.optString("filter"));
        aggregateConfig.setCompleteEvent(jsonObject.optString("completeEvent"));
        aggregateConfig.setField(jsonObject.optString("field"));
        aggregateConfig.setPattern(jsonObject.optString("pattern"));
        // The explicit 0 replaces optDouble's own NaN default.
        aggregateConfig.setQuantile(jsonObject.optDouble("quantile", 0));  // 默认值0
        aggregateConfig.setOrderValue(jsonObject.optString("orderValue"));
        aggregateConfig.setOrderAsc(jsonObject.optBoolean("orderAsc", true)); // 默认值为true，正序排列

        // setTrigger is called only when "trigger" is a JSON object; any other value leaves the
        // trigger unset.
        JSONObject triggerJson = jsonObject.optJSONObject("trigger");
        if (triggerJson != null) {
            aggregateConfig.setTrigger(parseEvent(triggerJson));
        }

        // parseRange gives null for a missing or empty "param" object, and a range that RangeParam
        // reports as empty is also dropped, so setParam only ever receives a non-empty range.
        JSONObject paramJson = jsonObject.optJSONObject("param");
        RangeParam param = parseRange(paramJson);
        if (param != null && !param.isEmpty()) {
            aggregateConfig.setParam(param);
        }
        return aggregateConfig;
    }

    // Any non-empty object yields a range, even one without "start" or "end"; those then read as
    // empty strings.
    private static RangeParam parseRange(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.length() != 0) {
            RangeParam rangeParam = new RangeParam();
            rangeParam.setStart(jsonObject.optString("start"));
            rangeParam.setEnd(jsonObject.optString("end"));
            return rangeParam;
        }
        return null;
    }

    public static OutputConfig parseOutput(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        OutputConfig outputConfig = new OutputConfig();
        outputConfig.setValue(jsonObject.optString("value"));
        outputConfig.setAs(jsonObject.optString("as"));
        return outputConfig;
    }

    // The top-level fields are read even when "config" is absent, so a rule with only an id still
    // parses; the result is never null for non-null input.
    private static RuleConfig parseRule(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        RuleConfig ruleConfig = new RuleConfig();
        ruleConfig.setRuleId(jsonObject.optString("ruleId"));
        ruleConfig.setGetAds(jsonObject.optBoolean("getAds"));
        // optDouble falls back to NaN, so a rule without "rate" gets a NaN rate after the float
        // cast.
        ruleConfig.setRate((float) jsonObject.optDouble("rate"));

        JSONObject configJson = jsonObject.optJSONObject("config");
        if (configJson != null) {
            ruleConfig.setFilter(configJson.optString("filter"));
            ruleConfig.setGroupBy(configJson.optString("groupBy"));
            JSONObject windowJson = configJson.optJSONObject("window");
            if (windowJson != null) {
                ruleConfig.setWindow(parseTimeWindow(windowJson));
            }
            // Non-object entries are skipped; if every entry is skipped the rule still gets an
            // empty list, whereas a missing or empty array leaves setAggregate uncalled.
            JSONArray aggregateArray = configJson.optJSONArray("aggregate");
            if (aggregateArray != null && aggregateArray.length() > 0) {
                List<AggregateConfig> list = new ArrayList<>();
                for (int i = 0; i < aggregateArray.length(); i++) {
                    JSONObject aggregateJson = aggregateArray.optJSONObject(i);
                    if (aggregateJson != null) {
                        AggregateConfig aggregateConfig = parseAggregateFunction(aggregateJson);
                        if (aggregateConfig != null) {
                            list.add(aggregateConfig);
                        }
                    }
                }
                ruleConfig.setAggregate(list);
            }
            // Same rules as "aggregate", and each entry is parsed by the same
            // parseAggregateFunction.
            JSONArray postAggregateArray = configJson.optJSONArray("postAggregate");
            if (postAggregateArray != null && postAggregateArray.length() > 0) {
                List<AggregateConfig> list = new ArrayList<>();
                for (int i = 0; i < postAggregateArray.length(); i++) {
                    JSONObject aggregateJson = postAggregateArray.optJSONObject(i);
                    if (aggregateJson != null) {
                        AggregateConfig aggregateConfig = parseAggregateFunction(aggregateJson);
                        if (aggregateConfig != null) {
                            list.add(aggregateConfig);
                        }
                    }
                }
                ruleConfig.setPostAggregate(list);
            }
            // Same skip rule as the aggregates: e.g. outputs [{"value":"x"}, 5] gives a
            // one-element list.
            JSONArray outputArray = configJson.optJSONArray("outputs");
            if (outputArray != null && outputArray.length() > 0) {
                List<OutputConfig> outputList = new ArrayList<>();
                for (int i = 0; i < outputArray.length(); i++) {
                    JSONObject outputJson = outputArray.optJSONObject(i);
                    if (outputJson != null) {
                        OutputConfig output = parseOutput(outputJson);
                        if (output != null) {
                            outputList.add(output);
                        }
                    }
                }
                ruleConfig.setOutputs(outputList);
            }
        }
        return ruleConfig;
    }

    // Order is kept and non-object elements are skipped, so an array holding only strings returns
    // an empty list, not null.
    public static List<RuleConfig> parseRules(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        try {
            List<RuleConfig> configList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    RuleConfig rule = parseRule(jsonObject);
                    if (rule != null) {
                        configList.add(rule);
                    }
                }
            }
            return configList;
        } catch (Throwable th) {
            return null;
        }
    }

    // getAds falls back to false (the same as optBoolean's own default) and separator falls back
    // to "," when absent.
    private static CustomFunctionConfig parseCustomFunction(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CustomFunctionConfig customFunctionConfig = new CustomFunctionConfig();
        customFunctionConfig.setFunction(jsonObject.optString("function"));
        customFunctionConfig.setAs(jsonObject.optString("as"));
        // fields and ruleIds are null when absent, when empty, or when they hold no non-empty
        // string.
        customFunctionConfig.setFields(parseStringList(jsonObject.optJSONArray("fields")));
        customFunctionConfig.setRuleIds(parseStringList(jsonObject.optJSONArray("ruleIds")));
        customFunctionConfig.setGetAds(jsonObject.optBoolean("getAds", false));
        customFunctionConfig.setSeparator(jsonObject.optString("separator", ","));
        return customFunctionConfig;
    }

    public static List<CustomFunctionConfig> parseCustomFunctions(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        try {
            List<CustomFunctionConfig> configList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    CustomFunctionConfig config = parseCustomFunction(jsonObject);
                    if (config != null) {
                        configList.add(config);
                    }
                }
            }
            return configList;
        } catch (Throwable th) {
            return null;
        }
    }

    // Returns null rather than an empty list when no usable string remains: ["", ""] gives null,
    // while ["a", ""] gives ["a"].
    private static List<String> parseStringList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // The null fallback lets missing entries be dropped by the emptiness check below.
            String value = jsonArray.optString(i, null);
            if (!TextUtils.isEmpty(value)) {
                list.add(value);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }
}
