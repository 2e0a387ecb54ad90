/*
 * Tests the bridge's bid settlement rules. The helper bid registers a banner bid with
 * ProviderBridgeRuntime under the ad's track id, and later settlement and notice calls find it by
 * that id. Tests then check which settlements are accepted, what win and loss notices are
 * returned, how an adapter hold delays destroy, and how refused or late ads are torn down. One
 * stub banner session is shared by every BannerAd here and counts its destroy calls in a field, so
 * each test sees adapter teardown through that counter.
 */
package com.tapsdk.tapad.group.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapsdk.tapad.group.AdFormat;
import com.tapsdk.tapad.group.AdSchedule;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AttemptRecord;
import com.tapsdk.tapad.group.BidSettlementReporter;
import com.tapsdk.tapad.group.LoadContext;
import com.tapsdk.tapad.group.LoadResultSink;
import com.tapsdk.tapad.group.LoadSession;
import com.tapsdk.tapad.group.SchedulerCallback;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.internal.runtime.ProviderBridgeRuntime;
import com.tapsdk.tapad.internal.runtime.RuntimeHooks;
import com.tapsdk.tapad.internal.runtime.mediation.MediationSource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rules settlements and notices rest on: which settlements the bridge accepts, which notices
 * it gives with which prices, and holds that keep a session alive past destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class SettlementRulesTest {

    /**
     * Counts calls to the shared session's destroy. JUnit builds a new instance for each test
     * method, so it starts at zero in every test.
     */
    int destroyed;

    /**
     * Stub adapter session with no view, metadata or price. Its one behaviour is counting destroy,
     * which lets tests see when a BannerAd really releases its adapter.
     */
    final AdapterBannerSession session = new AdapterBannerSession() {
        @Override
        public android.view.View getView() {
            return null;
        }

        @Override
        public void setEventSink(AdapterAdEventSink sink) {
        }

        @Override
        public Map<String, Object> getMetadata() {
            return Collections.emptyMap();
        }

        @Override
        public long getPrice() {
            return 0L;
        }

        @Override
        public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        }

        @Override
        public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        }

        @Override
        public void destroy() {
            destroyed++;
        }
    };

    /**
     * Wraps the shared session in a BannerAd, initialises it and registers a bid at the given
     * price under the ad's track id. The assert fails the test unless the bridge answers TRUE, so
     * callers can rely on the bid being known.
     */
    BannerAd bid(long price) {
        BannerAd ad = new BannerAd(session);
        ad.initialize("1", "p", "", AdNetworkType.AD_CSJ, 0, 0, true, 0);
        assertEquals(Boolean.TRUE, ProviderBridgeRuntime.evaluateBid("1", 0, 0L, 0, price, 0L,
                ad.getAdTrackId(), "", ""));
        return ad;
    }

    @Test
    public void settlementsMustMatchTheBid() throws Exception {
        MediationSource source = new MediationSource(new JSONObject().put("network", 2));
        String winner = bid(200).getAdTrackId();
        String loser = bid(150).getAdTrackId();
        // The winner bid 200 but reports 250, so the settlement does not match its bid and is
        // refused.
        assertFalse(ProviderBridgeRuntime.accepts(source, true, winner, 200L, 250L));
        // The loser's report pairs its 150 bid with 100 and is refused as well. A track id the
        // bridge never saw is refused even with matching prices.
        assertFalse(ProviderBridgeRuntime.accepts(source, false, loser, 150L, 100L));
        assertFalse(ProviderBridgeRuntime.accepts(source, true, "unknown", 200L, 200L));
        // Only the report that repeats the winner's own 200 on both sides is accepted.
        assertTrue(ProviderBridgeRuntime.accepts(source, true, winner, 200L, 200L));
        // A bid under the id "late" differs from the helper's call only by passing 1 where the
        // helper passes 0, and the bridge answers FALSE instead of TRUE.
        assertEquals(Boolean.FALSE, ProviderBridgeRuntime.evaluateBid("1", 0, 0L, 0, 100L, 1L, "late", "", ""));
    }

    @Test
    public void noticesCarryTheSettledPricesOncePerPhase() throws Exception {
        String trackId = bid(150).getAdTrackId();
        MediationSource source = new MediationSource(new JSONObject());
        source.winningPrice = 200L;
        source.highestLosingPrice = 150L;
        source.winnerNetwork = AdNetworkType.AD_GDT.value;
        // Before any settlement has been accepted, the query gives the error unknown_ad, even
        // though the bid itself was registered.
        assertEquals("unknown_ad", ProviderBridgeRuntime.queryNotice(trackId, true, false, null)
                .getString("provider_notice_error"));
        // Records a loss settlement for the ad, carrying the source's prices: winner 200, highest
        // losing 150, winner network GDT.
        ProviderBridgeRuntime.accepts(source, false, trackId, 150L, 200L);
        JSONObject notice = ProviderBridgeRuntime.queryNotice(trackId, true, false, null);
        // The first bidding-phase query after settlement asks for a provider notice carrying the
        // settled winning price of 200, with provider_source "1".
        assertTrue(notice.getBoolean("notify_provider"));
        assertEquals(200L, notice.getJSONObject("provider_notice").getLong("winning_price"));
        assertEquals("1", notice.getJSONObject("provider_notice").getString("provider_source"));
        // A second query in the same phase gives notify_provider false, so each phase yields one
        // notice.
        assertFalse(ProviderBridgeRuntime.queryNotice(trackId, true, false, null).getBoolean("notify_provider"));
        // The app's own auction: it lost to 500 with reason 2.
        JSONObject media = ProviderBridgeRuntime.queryNotice(trackId, false, false,
                new JSONObject().put("winning_price", 500).put("loss_reason", "2").put("winner_name", "BD"));
        // The media-phase notice takes its prices from the JSON passed in, not from the
        // settlement. The string reason "2" comes back as the int 2, and provider_source is "2"
        // here against "1" in the bidding phase.
        assertEquals(500L, media.getJSONObject("provider_notice").getLong("winning_price"));
        assertEquals(2, media.getJSONObject("provider_notice").getInt("provider_loss_reason"));
        assertEquals("2", media.getJSONObject("provider_notice").getString("provider_source"));
    }

    @Test
    public void aHoldDelaysTheSessionsDestroyToItsRelease() {
        BannerAd ad = new BannerAd(session);
        // While this hold is outstanding, destroying the ad must leave the session alive, so the
        // count stays at zero.
        Runnable release = ad.acquireAdapterHold();
        ad.destroy();
        assertEquals(0, destroyed);
        // Running the release twice destroys the session once: the deferred destroy fires on the
        // first release only.
        release.run();
        release.run();
        assertEquals(1, destroyed);
        // Destroying the ad again after release does not reach the session again, and a destroyed
        // ad hands out no new hold, only null.
        ad.destroy();
        assertEquals(1, destroyed);
        assertNull(ad.acquireAdapterHold());
    }

    @Test
    public void anAdTheBridgeRefusesInSettlementIsTornDown() throws Exception {
        // Builds a minimal banner load: one session from a source with id 1 and a Long.MAX_VALUE
        // deadline. The session is added both to the callback's sessions and to a one-session
        // schedule, so that settle finds it.
        LoadContext context = new LoadContext(null, AdFormat.Banner, null, null, e -> { });
        SchedulerCallback load = new SchedulerCallback(context, "refused", false);
        LoadSession session = new LoadSession(load, new MediationSource(new JSONObject().put("id", 1)), 0,
                Long.MAX_VALUE);
        load.sessions.add(session);
        load.schedule = new AdSchedule(1L, List.of(session), load);
        // Never bid, so the bridge refuses its settlement.
        BannerAd refused = new BannerAd(this.session);
        session.entities = List.of(refused);
        // Settling asks the bridge about each entity of the session. The bridge has no bid for
        // refused, so it refuses the settlement and the ad is destroyed.
        load.settle();
        assertTrue(refused.destroyed.get());
    }

    @Test
    public void eachAttemptIsSettledOnceWhenTheBridgeCannotAnswer() {
        List<String> reasons = new ArrayList<>();
        RuntimeHooks.FactHook installed = RuntimeHooks.factHook;
        // Replaces the global fact hook with one that records "attempt_id notice_reason" for each
        // fact. The original is put back before the assert, so a failed comparison does not leave
        // the stub installed.
        RuntimeHooks.factHook = (code, fields) -> reasons.add(fields.get("attempt_id") + " " + fields.get("notice_reason"));
        BidSettlementReporter recorder = new BidSettlementReporter();
        // Two pending attempts in different states. The expected list shows the reporter takes
        // each reason from the attempt's state: aborted gives provider_load_aborted, and loaded
        // with a null bridge answer gives bridge_unavailable, one fact for each attempt.
        AttemptRecord aborted = new AttemptRecord(1, params -> { });
        aborted.aborted = true;
        AttemptRecord loaded = new AttemptRecord(2, params -> { });
        loaded.loaded = true;
        recorder.pendingAttempts.put(1L, aborted);
        recorder.pendingAttempts.put(2L, loaded);
        // The bridge knows no load under this id, so it answers null.
        recorder.settle("unknown", true);
        RuntimeHooks.factHook = installed;
        assertEquals(List.of("1 provider_load_aborted", "2 bridge_unavailable"), reasons);
    }

    @Test
    public void onlyASessionsFirstResultCounts() throws Exception {
        LoadContext context = new LoadContext(null, AdFormat.Banner, null, null, null);
        LoadSession session = new LoadSession(new SchedulerCallback(context, "r", true),
                new MediationSource(new JSONObject().put("id", 1)), 0, Long.MAX_VALUE);
        // The failure is the session's first result. The later dispatch of an ad is therefore
        // ignored: no entity is kept, the late ad is destroyed, and that destroy reaches the
        // shared session once.
        new LoadResultSink(session).deliverFailure(7, "no fill");
        BannerAd late = new BannerAd(this.session);
        LoadSession.dispatch(session, List.of(late));
        assertTrue(session.entities.isEmpty());
        assertTrue(late.destroyed.get());
        assertEquals(1, destroyed);
    }
}
