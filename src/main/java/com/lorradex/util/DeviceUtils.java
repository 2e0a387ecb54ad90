package com.lorradex.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceUtils {

    /** The index of the current ad within this session. */
    public static final AtomicInteger sessionAdIndex = new AtomicInteger();

    private DeviceUtils() {
    }
}
