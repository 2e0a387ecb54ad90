/*
 * Receives a numeric report code together with a map of named field values.
 */
package com.tapsdk.tapad.group;

import java.util.Map;

public interface ProviderNoticeSink {

    void report(int code, Map<String, Object> fields);
}
