/*
 * The bid results sent to Baidu.
 */
package com.tapsdk.tapad.lib_bdadapter.utils;

import java.util.LinkedHashMap;

public final class Utils {

    private Utils() {
    }

    /** A win: the second price (the highest losing one) and the winning price, in fen. */
    public static LinkedHashMap<String, Object> getSecondInfo(long secondPrice, long winPrice) {
        LinkedHashMap<String, Object> info = new LinkedHashMap<>();
        info.put("ecpm", secondPrice);
        info.put("win_price", winPrice);
        return info;
    }

    /** A loss: the winning price, the reason (a number, "" when unknown) and the winner. */
    public static LinkedHashMap<String, Object> getWinInfo(long winPrice, String lossReason, String winner) {
        LinkedHashMap<String, Object> info = new LinkedHashMap<>();
        info.put("ecpm", winPrice);
        info.put("reason", lossReason == null ? "" : lossReason);
        info.put("adn", winner == null ? "" : winner);
        return info;
    }
}
