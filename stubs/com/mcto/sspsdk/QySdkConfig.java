/*
 * Stand-in for the IQY (iQIYI) ad SDK, written for this project from its callers.
 */
package com.mcto.sspsdk;

public final class QySdkConfig {

    String appId;

    public static Builder newAdConfig() {
        return new Builder();
    }

    public void setForceRequestHttps(boolean force) {
    }

    public static final class Builder {
        private final QySdkConfig config = new QySdkConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * This, appName and qyCustomMade drop their arguments, which the real builder keeps.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder qyCustomMade(QyCustomMade customMade) {
            return this;
        }

        public QySdkConfig build() {
            return config;
        }
    }
}
