package com.tapsdk.tapad.internal.platform;

import android.os.Build;

/**
 * The device and OS this process runs on.
 */
public final class PlatformProfile {

    public static final PlatformProfile CURRENT = new PlatformProfile();

    public final int sdkInt = Build.VERSION.SDK_INT;
    public final String manufacturer = String.valueOf(Build.MANUFACTURER);
    public final String model = String.valueOf(Build.MODEL);
}
