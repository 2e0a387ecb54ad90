/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

/** A load's size in px and extras. */
public class RequestParameters {

    final int width;
    final int height;
    final Map<String, String> extras;

    RequestParameters(int width, int height, Map<String, String> extras) {
        this.width = width;
        this.height = height;
        this.extras = extras;
    }

    public static class Builder {
        private int width;
        private int height;
        private final Map<String, String> extras = new HashMap<>();

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(width, height, extras);
        }
    }
}
