/*
 * Sends the bid result of one iQiyi impression to the iQiyi SDK; never throws.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;

final class IQYBidInfoReporter {

    private IQYBidInfoReporter() {
    }

    static void reportWin(String impressionId, String placementId, int adnId, long price, String payload) {
        report(impressionId, placementId, adnId, price, payload, true, 0);
    }

    static void reportLoss(String impressionId, String placementId, int adnId, long price, String payload,
                           int reason) {
        report(impressionId, placementId, adnId, price, payload, false, reason);
    }

    private static void report(String impressionId, String placementId, int adnId, long price, String payload,
                               boolean win, int reason) {
        // The notice's parameters go to telemetry as the other networks' do.
        ProviderNoticeTrace.recordArguments("impressionId", impressionId, "placementId", placementId,
                "adnId", adnId, "price", price, "win", win, "reason", reason);
        try {
            QySdk.reportBidResult(impressionId, placementId, adnId, price, payload, win, reason);
        } catch (RuntimeException ignored) {
            // A failed report must not fail the notice.
        }
    }
}
