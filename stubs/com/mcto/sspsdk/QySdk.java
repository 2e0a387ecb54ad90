/*
 * Stand-in for the IQY (iQIYI) ad SDK, written for this project from its callers: init answers
 * success for a non-empty app id and failure otherwise.
 */
package com.mcto.sspsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class QySdk {

    public interface InitCallBack {
        void success();

        void fail(int code, String message);
    }

    private QySdk() {
    }

    /** Answers on the main thread after the stubs.initDelayMs setting (default 0). */
    public static void init(Context context, QySdkConfig config, InitCallBack callBack) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(config.appId)) {
                callBack.fail(1001, "IQY app id is empty");
            } else {
                callBack.success();
            }
        }, Long.getLong("stubs.initDelayMs", 0L));
    }
}
