package com.lorradex.device;

import android.content.Context;
import android.os.Build;

public final class DeviceSdk {

    private DeviceSdk() {
    }

    /** The SDK level the device reports. */
    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }
}
