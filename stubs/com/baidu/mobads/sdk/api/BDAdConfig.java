/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers: init
 * answers success for a non-empty appsid and failure otherwise.
 */
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class BDAdConfig {

    public interface BDAdInitListener {
        void success();

        void fail();
    }

    private final String appsid;
    private final BDAdInitListener listener;

    BDAdConfig(String appsid, BDAdInitListener listener) {
        this.appsid = appsid;
        this.listener = listener;
    }

    /** Answers on the main thread after the stubs.initDelayMs setting (default 0). */
    public void init() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(appsid)) {
                listener.fail();
            } else {
                listener.success();
            }
        }, Long.getLong("stubs.initDelayMs", 0L));
    }

    public static class Builder {
        private String appsid;
        private BDAdInitListener listener;

        /**
         * In this stub the app name, dialog params, debug flag and Mtj switch are dropped, and
         * build ignores its context. The Baidu SDK applies these settings when it starts.
         */
        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setMtjSwitch(boolean on) {
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            this.listener = listener;
            return this;
        }

        public BDAdConfig build(android.content.Context context) {
            return new BDAdConfig(appsid, listener);
        }
    }
}
