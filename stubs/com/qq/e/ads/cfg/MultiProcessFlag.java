/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.ads.cfg;

public final class MultiProcessFlag {

    public static void setMultiProcess(boolean value) {
    }
}
