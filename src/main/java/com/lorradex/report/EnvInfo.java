/*
 * Keeps one shared JSON object of environment flags, created on first use and refreshed with the
 * current use_mediation value on every call; every caller receives that same instance.
 */
package com.lorradex.report;

import com.lorradex.core.AppManager;
import com.lorradex.log.Logger;
import com.lorradex.meta.SourceTag;

import org.json.JSONObject;

@SourceTag(ids = {0, 1, 69, 3})
public class EnvInfo {
    public static JSONObject envJson;

    public static JSONObject getEnvJson() {
        if (envJson == null) {
            envJson = new JSONObject();
        }
        try {
            envJson.put("use_mediation", AppManager.getInstance().isUseMediation());
        } catch (Throwable th) {
            Logger.log("Tmee_TTEnvUtils", "getEvnJson error:" + th.toString());
        }
        return envJson;
    }
}
