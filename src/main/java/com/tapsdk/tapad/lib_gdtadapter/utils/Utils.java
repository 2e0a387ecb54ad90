/*
 * Builds the key/value maps that report GDT bidding wins and losses, and reads an ID from the GDT
 * SDK's manager by reflection. Every price goes through price, so a value that does not fit a
 * non-negative int throws IllegalArgumentException instead of being silently truncated.
 */
package com.tapsdk.tapad.lib_gdtadapter.utils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.IGDTAdManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Utils {

    private static final String GDT_BIDDER_NAME = "GDT";

    /**
     * Both prices are range-checked before the map is built, so an out-of-range argument throws
     * and no map is returned.
     */
    public static Map<String, Object> getWinMap(long highestLossPrice, long expectCostPrice) {
        Map<String, Object> winMap = new HashMap<>();
        winMap.put("expectCostPrice", price(expectCostPrice));
        winMap.put("highestLossPrice", price(highestLossPrice));
        return winMap;
    }

    /**
     * The map always carries lossReason 1. adnId is "1" only when winnerSource is exactly "GDT";
     * any other value, including null, gives "2".
     */
    public static Map<String, Object> getLossMap(long winnerECPMInFen, String lossReason, String winnerSource) {
        Map<String, Object> lossMap = new HashMap<>();
        lossMap.put("winPrice", price(winnerECPMInFen));
        lossMap.put("lossReason", 1);
        // 优量汇胜出方
        lossMap.put("adnId", Objects.equals(winnerSource, GDT_BIDDER_NAME) ? "1" : "2");
        return lossMap;
    }

    public static Map<String, Object> getLossMap(long winnerECPMInFen, String lossReason, String winnerSource, String adnId) {
        // matches tests the whole string, so adnId must be a single character from 1 to 4; "12" or
        // " 1" is rejected.
        if (adnId == null || !adnId.matches("[1-4]")) {
            throw new IllegalArgumentException("Invalid GDT winner source");
        }
        final int reason;
        try {
            reason = Integer.parseInt(lossReason);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid GDT loss reason", e);
        }
        // Only these four codes pass. For example, "101" parses and is kept, while "3" parses but
        // throws, and "abc" already failed in parseInt.
        if (reason != 1 && reason != 2 && reason != 101 && reason != 10001) {
            throw new IllegalArgumentException("Invalid GDT loss reason");
        }
        Map<String, Object> lossMap = new HashMap<>();
        lossMap.put("winPrice", price(winnerECPMInFen));
        lossMap.put("adnId", adnId);
        lossMap.put("lossReason", reason);
        return lossMap;
    }

    private static int price(long priceInFen) {
        // Accepts 0 through 2147483647. A value of 2147483648 or -1 throws rather than wrapping
        // when cast.
        if (priceInFen < 0 || priceInFen > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("GDT price outside Integer range");
        }
        return (int) priceInFen;
    }

    public static Map<String, Object> getNoFillLossMap(Map<String, Object> params) {
        Object winningPrice = params.get("winning_price");
        Object providerLossReason = params.get("provider_loss_reason");
        Object providerSource = params.get("provider_source");
        // provider_source must be the String "3" or "5", so an Integer 3 fails equals and is
        // rejected. The loss reason must have intValue 2.
        if (!(winningPrice instanceof Number)
            || !(providerLossReason instanceof Number)
                || ((Number) providerLossReason).intValue() != 2
                || !("3".equals(providerSource)
                || "5".equals(providerSource))) {
            throw new IllegalArgumentException("Invalid GDT no-fill parameters");
        }
        Map<String, Object> lossMap = new HashMap<>();
        // longValue drops any fraction, so a winning_price of 12.9 is reported as 12.
        lossMap.put("winPrice", price(((Number) winningPrice).longValue()));
        lossMap.put("lossReason", 2);
        lossMap.put("adnId", providerSource);
        return lossMap;
    }

    /**
     * Returns the value of the first declared String field on the manager that is exactly ten
     * characters long. If the manager is null or no field matches, it returns the initial value.
     * Fields that throw while being read are skipped, and the scan continues.
     */
    public static String getOldAppId() {
        IGDTAdManager gdtAdManger = GDTAdSdk.getGDTAdManger();
        String oldGDTId = "";
        if (gdtAdManger != null) {
            Field[] fields = gdtAdManger.getClass().getDeclaredFields();
            for (Field f : fields) {
                try {
                    f.setAccessible(true);
                    Object obj = f.get(gdtAdManger);
                    if (obj instanceof String && ((String) obj).length() == 10) {
                        oldGDTId = (String) obj;
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        return oldGDTId;
    }
}
