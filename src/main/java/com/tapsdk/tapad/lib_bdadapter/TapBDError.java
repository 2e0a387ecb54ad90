/*
 * A Baidu failure reason as a code and message: the code the reason carries (its leading number,
 * as in "3030002 timeout"), else -1; the reason as the message, else the fallback.
 */
package com.tapsdk.tapad.lib_bdadapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TapBDError {

    final int code;
    final String message;

    private TapBDError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static TapBDError fromReason(String reason, String fallbackMessage) {
        if (reason == null || reason.trim().isEmpty()) {
            return new TapBDError(-1, fallbackMessage);
        }
        Matcher number = Pattern.compile("-?\\d{1,9}").matcher(reason.trim());
        return new TapBDError(number.lookingAt() ? Integer.parseInt(number.group()) : -1, reason);
    }
}
