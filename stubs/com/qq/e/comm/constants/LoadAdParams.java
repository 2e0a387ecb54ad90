/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.comm.constants;

import java.util.Map;

/** Extra data for a load; the stand-in sends nothing anywhere, so it keeps none. */
public class LoadAdParams {

    public void setDevExtra(Map<String, String> devExtra) {
    }
}
