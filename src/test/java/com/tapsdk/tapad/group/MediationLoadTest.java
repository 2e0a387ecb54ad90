/*
 * Exercises the app's load and show calls end to end: AdProviderLoader reads the mediation config
 * that DirichletSdk.init published, chooses sources per ad space, loads them through the network
 * adapters and hands the resulting ad objects to the app's listeners. Callbacks are appended to
 * events in order, and adapter notices are read back from ShadowLog by tag. Loads complete off the
 * test thread and are delivered through the main looper, so every check polls with waitUntil.
 * Several tests replace shared static state in ConfigHolder.STORE and put it back before
 * asserting.
 */
package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.ads.ShowingAdRegistry;
import com.tapsdk.tapad.group.ads.feed.FeedOption;
import com.tapsdk.tapad.group.config.AdapterRegistry;
import com.tapsdk.tapad.group.config.ConfigHolder;
import com.tapsdk.tapad.group.config.RegistrySource;
import com.tapsdk.tapad.group.config.RegistryStamp;
import com.tapsdk.tapad.internal.platform.AppForegroundTracker;
import com.tapsdk.tapad.internal.runtime.PoolCoreResult;
import com.tapsdk.tapad.internal.selfrender.DropIconView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's load calls, from AdProviderLoader through mediation and the CSJ adapter to the
 * public ad objects, with the CSJ stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationLoadTest {

    /**
     * Spaces used below: 1 has a single network 1 source; 2 has two network 1 sources priced 150
     * and 200; 3 has only a network 5 source (undeclared) and a network 3 source; 4 has a timeout
     * of 0; 5 is like 2 but its second source bids; 6 is self-rendered on network 1; 20 to 24 are
     * network 2 variants except 22 (network 4) and 23 (network 1 at 200 against network 2 with an
     * empty placement at 300); 30 and 31 are network 3, hosted and self-rendered.
     */
    static final String CONFIG = "{\"networks\":[{\"network\":1,\"app_id\":\"5001121\"},"
            + "{\"network\":2,\"app_id\":\"1101152570\"},{\"network\":4,\"app_id\":\"iqy\"},"
            + "{\"network\":3,\"app_id\":\"bd\"}],\"spaces\":["
            + "{\"space_id\":30,\"sources\":[{\"id\":1,\"network\":3,\"placement_id\":\"b\"}]},"
            + "{\"space_id\":31,\"sources\":[{\"id\":1,\"network\":3,\"placement_id\":\"b\",\"self_rendered\":true}]},"
            + "{\"space_id\":23,\"sources\":[{\"id\":1,\"network\":1,\"placement_id\":\"c\",\"price\":200},"
            + "{\"id\":2,\"network\":2,\"placement_id\":\"\",\"price\":300}]},"
            + "{\"space_id\":22,\"sources\":[{\"id\":1,\"network\":4,\"placement_id\":\"q\"}]},"
            + "{\"space_id\":20,\"sources\":[{\"id\":1,\"network\":2,\"placement_id\":\"g\",\"price\":9}]},"
            + "{\"space_id\":24,\"sources\":[{\"id\":1,\"network\":2,\"placement_id\":\"g\",\"presentation_style\":1}]},"
            + "{\"space_id\":21,\"sources\":[{\"id\":1,\"network\":2,\"placement_id\":\"g\",\"self_rendered\":true}]},"
            + "{\"space_id\":1,\"sources\":[{\"id\":1,\"network\":1,\"placement_id\":\"p1\",\"price\":120}]},"
            + "{\"space_id\":2,\"sources\":[{\"id\":1,\"network\":1,\"placement_id\":\"a\",\"price\":150},"
            + "{\"id\":2,\"network\":1,\"placement_id\":\"b\",\"price\":200}]},"
            + "{\"space_id\":3,\"sources\":[{\"id\":1,\"network\":5,\"placement_id\":\"i\",\"price\":900},"
            + "{\"id\":2,\"network\":3,\"placement_id\":\"d\",\"price\":900}]},"
            + "{\"space_id\":4,\"timeout_ms\":0,\"sources\":[{\"id\":1,\"network\":1,\"placement_id\":\"p\"}]},"
            + "{\"space_id\":5,\"sources\":[{\"id\":1,\"network\":1,\"placement_id\":\"a\",\"price\":150},"
            + "{\"id\":2,\"network\":1,\"placement_id\":\"b\",\"price\":200,\"bidding\":true}]},"
            + "{\"space_id\":6,\"sources\":[{\"id\":1,\"network\":1,\"placement_id\":\"n\",\"self_rendered\":true}]}]}";

    /**
     * Callbacks in arrival order; most assertions compare the whole list, so an extra or reordered
     * callback fails the test.
     */
    final List<String> events = new ArrayList<>();
    Activity activity;
    FrameLayout container;
    AdProviderLoader loader;

    @Before
    public void init() throws Exception {
        // The container is the activity's content view, so ads added to it are in the window where
        // find can reach them.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        init(CONFIG);
    }

    void init(String mediationConfig) throws Exception {
        TapAdConfig config = new TapAdConfig();
        config.mMediationConfig = mediationConfig;
        DirichletSdk.init(activity, config, null);
        // Returns only once a primary source exists and its registry's epoch is ready; a load made
        // before that fails.
        waitUntil(() -> ConfigHolder.STORE.primary != null && ConfigHolder.STORE.isEpochReady(
                ConfigHolder.STORE.primary.registry.epoch));
        loader = new AdProviderLoader(activity);
        // Clears the log so tag counts in each test start after init and exclude any init output.
        ShadowLog.clear();
    }

    /**
     * Polls for up to ten real seconds, idling the main looper between checks and sleeping 5 ms so
     * background threads can post. It does not fail on timeout; the caller's assertion does.
     * Passed a condition that is always false, it idles for the full ten seconds to flush late
     * callbacks. The final idle runs anything posted after the condition turned true.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5L);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The reward name and amount make a reward callback record "reward 5 coin".
     */
    static DirichletAdRequest request(long spaceId) {
        return new DirichletAdRequest.Builder().withSpaceId(spaceId).withRewardName("coin")
                .withRewardAmount(5).build();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * if none matches, so a caller that clicks the result fails with an exception.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the ad, then its close control, and waits for what follows. */
    void tapAndClose(String adText) throws InterruptedException {
        // The ad's own text and then the "Close" label are looked up from the decor view, which
        // also covers ads shown outside the container.
        find(activity.getWindow().getDecorView(), adText).performClick();
        find(activity.getWindow().getDecorView(), "Close").performClick();
        waitUntil(() -> events.contains("close"));
    }

    /**
     * Messages logged under the CSJStub tag: the win and loss notices sent to network 1. Tests
     * count them to tell how many network 1 loads have finished.
     */
    List<String> standInLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CSJStub")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Only the code is recorded; the message is ignored.
     */
    void error(int code, String message) {
        events.add("error " + code);
    }

    /** An interaction listener for every format, recording show, click and close. */
    class Recorder implements DirichletBannerAd.BannerInteractionListener,
            DirichletInterstitialAd.InterstitialAdInteractionListener, DirichletSplashAd.SplashInteractionListener,
            DirichletRewardVideoAd.RewardAdInteractionListener, DirichletNativeFeedAd.NativeAdInteractionListener {
        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
            // The verify flag, code and message are not recorded; only the amount and name appear
            // in the event.
            events.add("reward " + rewardAmount + " " + rewardName);
        }
    }

    @Test
    public void bannerLoadsShowsAndRelays() throws Exception {
        banner(1, "CSJ banner");
    }

    /**
     * Loads the banner, puts its view in the container, waits for show, then taps and closes it
     * and expects exactly show, click, close.
     */
    void banner(long space, String adText) throws Exception {
        loader.loadBannerAd(request(space), new DirichletAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(DirichletBannerAd ad) {
                ad.setBannerInteractionListener(new Recorder());
                container.addView(ad.getBannerView());
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        waitUntil(() -> events.contains("show"));
        tapAndClose(adText);
        assertEquals(List.of("show", "click", "close"), events);
    }

    @Test
    public void aBannerIsPinnedToTheActivitysEdge() throws Exception {
        // CSJ's session pins its own view; GDT's answers false and the SDK places the banner.
        for (long space : new long[] {1, 20}) {
            // Space 1 is served by network 1 and space 20 by network 2, so both placement paths
            // are covered.
            loader.loadBannerAd(request(space), new DirichletAdNative.BannerAdListener() {
                @Override
                public void onBannerAdLoad(DirichletBannerAd ad) {
                    // The assertions below expect the view at the bottom with a 24 bottom margin.
                    ad.show(activity, 1, 24);
                    events.add("pinned");
                }

                @Override
                public void onError(int code, String message) {
                    error(code, message);
                }
            });
            waitUntil(() -> events.contains("pinned"));
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Child 0 of the content view is the container set in setup, so the pinned banner is
            // the next child.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams();
            assertEquals(android.view.Gravity.BOTTOM, params.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK);
            assertEquals(24, params.bottomMargin);
            // Removing the banner lets the next pass find its own banner at index 1 again.
            content.removeViewAt(1);
            events.clear();
        }
    }

    @Test
    public void expressFeedRendersInAContainer() throws Exception {
        expressFeed(1, "CSJ express feed");
    }

    void expressFeed(long space, String adText) throws Exception {
        loader.loadExpressFeedAd(request(space), new DirichletAdNative.NativeExpressAdListener() {
            @Override
            public void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads) {
                // The listener is attached before render, because the render result is what adds
                // the view to the container.
                ads.get(0).setExpressRenderListener(new DirichletExpressFeedAd.ExpressRenderListener() {
                    @Override
                    public void onAdClicked(View view) {
                        events.add("click");
                    }

                    @Override
                    public void onAdShow(View view) {
                        events.add("show");
                    }

                    @Override
                    public void onAdClosed(View view) {
                        events.add("close");
                    }

                    @Override
                    public void onRenderSuccess(View view) {
                        events.add("render");
                        container.addView(view);
                    }

                    @Override
                    public void onRenderFail(View view, DirichletExpressFeedAd ad, int code, String msg) {
                        error(code, msg);
                    }
                });
                ads.get(0).render(new FeedOption());
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        waitUntil(() -> events.contains("show"));
        tapAndClose(adText);
        // The view is rendered and added before it reports show.
        assertEquals(List.of("render", "show", "click", "close"), events);
    }

    @Test
    public void aFeedLoadReturnsAsManyAdsAsAskedFor() throws Exception {
        // Space 20 has one source, yet asking for three ads must return three in one callback.
        loader.loadExpressFeedAd(new DirichletAdRequest.Builder().withSpaceId(20).withAdCount(3).build(),
                new DirichletAdNative.NativeExpressAdListener() {
                    @Override
                    public void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads) {
                        events.add("loaded " + ads.size());
                    }

                    @Override
                    public void onError(int code, String message) {
                        error(code, message);
                    }
                });
        waitUntil(() -> !events.isEmpty());
        assertEquals(List.of("loaded 3"), events);
    }

    @Test
    public void higherPriceWinsAndBothNetworksHearIt() throws Exception {
        showInterstitial(2);
        // Both notices are logged before the ad is closed; the exact messages are checked at the
        // end.
        waitUntil(() -> standInLog().size() == 2);
        tapAndClose("CSJ interstitial");
        assertEquals(List.of("show", "click", "close"), events);
        // The loser is told the winning price; the winner (CSJ sends its first argument) the
        // highest losing one.
        assertTrue(standInLog().toString(), standInLog().containsAll(List.of(
                "loss notice: interstitial price=200.0 reason=102 winner=CSJ",
                "win notice: interstitial price=150.0")));
    }

    @Test
    public void aBiddingSourceBidsTheNetworksPrice() throws Exception {
        // Space 5 pairs a fixed 150 source with a bidding source on the same network.
        loader.loadInterstitialAd(request(5), new DirichletAdNative.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoad(DirichletInterstitialAd ad) {
                events.add("loaded");
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        // One notice per source; waiting for both ensures the loss notice is in the log.
        waitUntil(() -> standInLog().size() == 2);
        // The stand-in's network price (300) beats the other source's configured 150.
        assertTrue(standInLog().toString(), standInLog().contains(
                "loss notice: interstitial price=300.0 reason=102 winner=CSJ"));
    }

    @Test
    public void nativeFeedBindsTheAppsViews() throws Exception {
        nativeFeed(1, "CSJ native title");
    }

    void nativeFeed(long space, String title) throws Exception {
        loader.loadNativeFeedAd(request(space), new DirichletAdNative.NativeFeedAdListener() {
            @Override
            public void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads) {
                // The TextView shows the ad's title, so find(container, title) can locate it; it
                // is also the only view passed as clickable.
                TextView title = new TextView(activity);
                title.setText(ads.get(0).getTitle());
                container.addView(title);
                // Binding reports show and click through the Recorder; no close is expected for a
                // feed ad.
                ads.get(0).bindAdToView(activity, container, Collections.singletonList(title), new Recorder());
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        waitUntil(() -> events.contains("show"));
        find(container, title).performClick();
        waitUntil(() -> events.contains("click"));
        assertEquals(List.of("show", "click"), events);
    }

    void loadAndShowReward(long spaceId) throws InterruptedException {
        loadAndShowReward(request(spaceId));
    }

    /**
     * The ad is shown as soon as it loads, and the call returns once show is recorded.
     */
    void loadAndShowReward(DirichletAdRequest request) throws InterruptedException {
        loader.loadRewardVideoAd(request, new DirichletAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new Recorder());
                ad.show(activity);
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        waitUntil(() -> events.contains("show"));
    }

    @Test
    public void rewardComesBeforeClose() throws Exception {
        reward(1, "CSJ reward");
    }

    void reward(long space, String adText) throws Exception {
        loadAndShowReward(space);
        tapAndClose(adText);
        // The reward must come after the click and before the close.
        assertEquals(List.of("show", "click", "reward 5 coin", "close"), events);
    }

    @Test
    public void theServerVerifiesARewardOnlyForARequestWithAUserId() throws Exception {
        // The first reward uses a request without a user id and the second one sets one, so
        // exactly one "server op" line is expected.
        reward(1, "CSJ reward");
        events.clear();
        loadAndShowReward(new DirichletAdRequest.Builder().withSpaceId(1).withUserId("user-1").build());
        tapAndClose("CSJ reward");
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DirichletAD")) {
            if (item.msg.startsWith("server op")) {
                sent.add(item.msg);
            }
        }
        assertEquals(1, sent.size());
        // Only the prefix up to the start of the track id is checked.
        assertTrue(sent.get(0), sent.get(0).startsWith("server op 9 {\"track_id\":\""));
    }

    @Test
    public void theIoniaPolicyMarksAHostedRewardFromShowToClose() throws Exception {
        // Dropping the config's opening brace splices the ionia object in as the first key of the
        // same JSON object.
        init("{\"ionia\":{\"reward\":true,\"marker\":true}," + CONFIG.substring(1));
        reward(1, "CSJ reward");
        // The click still reached the app (reward checks it); the close finishes the marker later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        List<String> marker = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DirichletAD")) {
            if (item.msg.startsWith("ionia")) {
                // Keeps the second word of each "ionia ..." line, the marker step.
                marker.add(item.msg.split(" ")[1]);
            }
        }
        // Re-initialising with the plain config before the assertion removes the policy even if
        // the assertion fails.
        init(CONFIG);
        assertEquals(List.of("start", "mark", "finish"), marker);
    }

    @Test
    public void selfRenderedRewardIsDrawnBySdkAndItsBadgeIsTheAd() throws Exception {
        // Reads the private showing set of ShowingAdRegistry.INSTANCE by reflection, so its size
        // can be compared before and after the ad.
        java.lang.reflect.Field showing = ShowingAdRegistry.class.getDeclaredField("showing");
        showing.setAccessible(true);
        java.util.Set<?> shown = (java.util.Set<?>) showing.get(ShowingAdRegistry.INSTANCE);
        int before = shown.size();
        loadAndShowReward(6);
        View badge = findBadge(activity.getWindow().getDecorView());
        // The badge must be ready before it is tapped; a tap counts as the ad's click.
        assertTrue(((DropIconView) badge).state.ready);
        badge.performClick();
        find(activity.getWindow().getDecorView(), "Close").performClick();
        waitUntil(() -> events.contains("close"));
        assertEquals(List.of("show", "click", "reward 5 coin", "close"), events);
        // The screen has left the Activity, and the ad is no longer counted as showing.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(before, shown.size());
    }

    @Test
    public void aSelfRenderedSplashLeavesItsContainerOnSkip() throws Exception {
        // Space 6 is self-rendered on network 1; its splash draws a "Skip" control inside the
        // container.
        showSplash(6);
        find(container, "Skip").performClick();
        waitUntil(() -> events.contains("close"));
        assertEquals(0, container.getChildCount());
    }

    /**
     * Same depth-first walk as find, matched by type DropIconView instead of text.
     */
    static View findBadge(View root) {
        if (root instanceof DropIconView) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findBadge(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void splashShowsInTheAppsContainer() throws Exception {
        splash(1, "CSJ splash");
    }

    void showSplash(long space) throws Exception {
        loader.loadSplashAd(request(space), new DirichletAdNative.SplashAdListener() {
            @Override
            public void onSplashAdLoad(DirichletSplashAd ad) {
                ad.setSplashInteractionListener(new Recorder());
                // The splash is drawn into the app's container, which is why the skip test expects
                // that container to end up empty.
                ad.show(container);
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        waitUntil(() -> events.contains("show"));
    }

    void splash(long space, String adText) throws Exception {
        showSplash(space);
        tapAndClose(adText);
        assertEquals(List.of("show", "click", "close"), events);
    }

    void showInterstitial(long space) throws Exception {
        loader.loadInterstitialAd(request(space), new DirichletAdNative.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoad(DirichletInterstitialAd ad) {
                ad.setInteractionListener(new Recorder());
                // Shown as soon as it loads; the caller waits for show before tapping.
                ad.show(activity);
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        waitUntil(() -> events.contains("show"));
    }

    void interstitial(long space, String adText) throws Exception {
        showInterstitial(space);
        tapAndClose(adText);
        assertEquals(List.of("show", "click", "close"), events);
    }

    @Test
    public void gdtBannerLoads() throws Exception {
        banner(20, "GDT banner");
    }

    @Test
    public void aGdtSourceThatFailsGetsTheNoFillNotice() throws Exception {
        // Space 23 offers network 1 at 200 and network 2 with an empty placement at 300; network 2
        // fails, the banner loads from network 1, and the failed source is told that 200 won.
        loader.loadBannerAd(request(23), errors());
        waitUntil(() -> !ShadowLog.getLogsForTag("GDTStub").isEmpty());
        assertEquals(List.of("loaded"), events);
        assertEquals("loss notice: banner {adnId=3, lossReason=2, winPrice=200}",
                ShadowLog.getLogsForTag("GDTStub").get(0).msg);
    }

    @Test
    public void bdInterstitialLoads() throws Exception {
        interstitial(30, "BD interstitial");
    }

    @Test
    public void bdNativeFeedLoads() throws Exception {
        nativeFeed(30, "BD native title");
    }

    @Test
    public void bdRewardsLoadHostedAndSelfRendered() throws Exception {
        reward(30, "BD reward");
        events.clear();
        // Space 31 is self-rendered, so the text to tap is the native title, not a reward label.
        reward(31, "BD native title");
    }

    @Test
    public void bdSplashLoads() throws Exception {
        splash(30, "BD splash");
    }

    @Test
    public void iqyBannerLoads() throws Exception {
        banner(22, "IQY banner");
    }

    @Test
    public void gdtExpressFeedLoads() throws Exception {
        expressFeed(20, "GDT express feed");
    }

    @Test
    public void gdtInterstitialsLoadHostedAndSelfRendered() throws Exception {
        interstitial(20, "GDT interstitial");
        events.clear();
        // Space 21 is self-rendered, so the visible text is the native title.
        interstitial(21, "GDT native title");
    }

    @Test
    public void aPopupInterstitialIsNotFullScreen() throws Exception {
        showInterstitial(24);
        // The ad text's parent is the popup, whose width wraps its content rather than matching
        // the screen.
        View popup = (View) find(activity.getWindow().getDecorView(), "GDT interstitial").getParent();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, popup.getLayoutParams().width);
    }

    @Test
    public void gdtNativeFeedLoads() throws Exception {
        nativeFeed(20, "GDT native title");
    }

    @Test
    public void gdtRewardsLoadHostedAndSelfRendered() throws Exception {
        reward(20, "GDT reward");
        events.clear();
        reward(21, "GDT native title");
    }

    @Test
    public void gdtSplashLoads() throws Exception {
        splash(20, "GDT splash");
    }

    DirichletAdNative.BannerAdListener errors() {
        return new DirichletAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(DirichletBannerAd ad) {
                events.add("loaded");
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        };
    }

    @Test
    public void errorPathsEachAnswerOnce() throws Exception {
        // Seven calls follow, each expected to answer with one error; space 0 is not in the
        // config.
        loader.loadBannerAd(request(0), errors());
        // Sources of networks that do not exist (5) or have no loader for the format (BD banner)
        // are left out.
        loader.loadBannerAd(request(3), errors());
        // A deadline that has passed leaves no source to win.
        loader.loadBannerAd(request(4), errors());
        // An auto banner with no source to load from fails the same way.
        loader.showBannerAutoAd(request(3), container, new AutoRecorder());
        // An application context rather than an activity.
        new AdProviderLoader(activity.getApplication()).loadBannerAd(request(1), errors());
        // An activity that is already destroyed.
        new AdProviderLoader(Robolectric.buildActivity(Activity.class).setup().destroy().get())
                .loadBannerAd(request(1), errors());
        // Waits for the six errors from the calls above before the registry is removed.
        waitUntil(() -> events.size() >= 6);
        // Before init: no registry is published.
        RegistrySource ready = ConfigHolder.STORE.primary;
        ConfigHolder.STORE.primary = null;
        loader.loadBannerAd(request(1), errors());
        waitUntil(() -> events.size() >= 7);
        // The primary source is restored before the drain and assertions, so later tests still
        // have it.
        ConfigHolder.STORE.primary = ready;
        // The sleep and the ten-second drain give any call time to answer a second time, which
        // would make the count exceed seven.
        Thread.sleep(200L);
        waitUntil(() -> false);
        assertEquals(7, events.size());
        assertTrue(events.toString(), events.containsAll(List.of("error 200001", "error 200003")));
        // Three of the seven are 200003 and three are -1, leaving the single 200001.
        assertEquals(3, Collections.frequency(events, "error 200003"));
        assertEquals(3, Collections.frequency(events, "error -1"));
    }

    @Test
    public void registriesOfOneEpochMergeAndOthersDoNot() throws Exception {
        RegistrySource ready = ConfigHolder.STORE.primary;
        long epoch = ready.registry.epoch;
        // Primary holds only network 3 at the current epoch, while secondary holds network 1 at
        // the next epoch; space 1 needs network 1.
        ConfigHolder.STORE.primary = new RegistrySource(new RegistryStamp(epoch),
                new AdapterRegistry(epoch, List.of(3)));
        ConfigHolder.STORE.secondary = new RegistrySource(new RegistryStamp(epoch + 1),
                new AdapterRegistry(epoch + 1, List.of(1)));
        // Registries of different epochs are not merged, so network 1 is unavailable and this load
        // fails with 200003.
        loader.loadBannerAd(request(1), errors());
        waitUntil(() -> !events.isEmpty());
        // Now both sources share the epoch, so they merge and the same load succeeds.
        ConfigHolder.STORE.secondary = new RegistrySource(new RegistryStamp(epoch),
                new AdapterRegistry(epoch, List.of(1)));
        loader.loadBannerAd(request(1), errors());
        waitUntil(() -> events.size() == 2);
        // Restores the published source and clears the secondary so later tests see only the
        // primary registry.
        ConfigHolder.STORE.primary = ready;
        ConfigHolder.STORE.secondary = null;
        assertEquals(List.of("error 200003", "loaded"), events);
    }

    /** An auto listener for every format, recording what the pool's ads do. */
    class AutoRecorder extends Recorder implements DirichletAdNative.BannerAutoAdListener,
            DirichletAdNative.InterstitialAutoAdListener, DirichletAdNative.SplashAutoAdListener,
            DirichletAdNative.RewardVideoAutoAdListener {
        @Override
        public void onError(int code, String message) {
            error(code, message);
        }
    }

    @Test
    public void aPreloadedRewardIsShownWithoutANewLoad() throws Exception {
        // One network 1 notice marks the finished preload.
        loader.preLoad(request(1), 3);
        waitUntil(() -> standInLog().size() == 1);
        loader.showRewardVideoAutoAd(request(1), activity, new AutoRecorder());
        waitUntil(() -> events.contains("show"));
        tapAndClose("CSJ reward");
        assertEquals(List.of("show", "click", "reward 5 coin", "close"), events);
        // One load, so one win notice: the shown ad came from the pool.
        assertEquals(1, standInLog().size());
    }

    @Test
    public void aProviderObjectLoadedAgainAfterItsReleaseReturnsToThePool() {
        // A pool state for space 1 rewards whose command handler always answers with a result of 1
        // and an empty JSON object.
        PoolState state = new PoolState(new PoolKey(1L, "reward"), 1L,
                (kind, command) -> new PoolCoreResult(1, new JSONObject()));
        Object ad = new Object();
        // The ad is bound under id 1; removing that entry stands for its release.
        loader.autoPool.bindProvider(state, 1L, ad);
        state.objects.remove(1L);
        // Binding the same object again under id 2 must put it back under id 1, the assertion
        // below checks the same instance.
        loader.autoPool.bindProvider(state, 2L, ad);
        assertSame(ad, state.objects.get(1L).object);
    }

    @Test
    public void anAutoAdWaitsForTheAppToComeBack() throws Exception {
        AppForegroundTracker tracker = AppForegroundTracker.instance;
        // Marks the app as in the background, so an auto ad must hold its show.
        tracker.foreground.set(false);
        loader.showRewardVideoAutoAd(request(1), activity, new AutoRecorder());
        // The sleep plus a full ten-second drain proves nothing is shown while in the background.
        Thread.sleep(300L);
        waitUntil(() -> false);
        assertEquals(List.of(), events);
        // Starting an activity brings the app to the foreground and releases the pending show.
        tracker.onActivityStarted(activity);
        waitUntil(() -> events.contains("show"));
        assertEquals(List.of("show"), events);
    }

    @Test
    public void aStopLeavesTheAppInFrontWhileAnotherIsStartedAndSendsTheOnlyActivityToTheBackground() {
        AppForegroundTracker single = new AppForegroundTracker();
        // Stopping the only activity sends the app to the background.
        single.onActivityStopped(activity);
        assertEquals(false, single.foreground.get());
        AppForegroundTracker tracker = new AppForegroundTracker();
        Activity other = Robolectric.buildActivity(Activity.class).get();
        tracker.onActivityStarted(other);
        // With another activity started, stopping this one keeps the app in the foreground until
        // the other stops too.
        tracker.onActivityStopped(activity);
        assertTrue(tracker.foreground.get());
        tracker.onActivityStopped(other);
        assertEquals(false, tracker.foreground.get());
    }

    @Test
    public void anAutoBannerRefreshesAfterItsDelay() throws Exception {
        DirichletAdRequest request = request(1);
        // Refresh delay for the auto banner; ten virtual seconds below must be enough for one
        // refresh.
        request.slideInternal = 10;
        loader.showBannerAutoAd(request, container, new AutoRecorder());
        waitUntil(() -> events.contains("show"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        waitUntil(() -> events.size() == 2);
        assertEquals(List.of("show", "show"), events);
        // Two network 1 notices mean two separate loads: the first banner and its refresh.
        assertEquals(2, standInLog().size());
    }

    @Test
    public void anAutoInterstitialShowsAndRelays() throws Exception {
        loader.showInterstitialAutoAd(request(1), activity, new AutoRecorder());
        waitUntil(() -> events.contains("show"));
        tapAndClose("CSJ interstitial");
        assertEquals(List.of("show", "click", "close"), events);
    }

    @Test
    public void anAutoSplashShowsInItsContainer() throws Exception {
        loader.showSplashAutoAd(request(1), container, new AutoRecorder());
        waitUntil(() -> events.contains("show"));
        tapAndClose("CSJ splash");
        assertEquals(List.of("show", "click", "close"), events);
        // With no container the auto splash cannot show; it answers with 200005 as the fourth
        // event, after show, click and close.
        loader.showSplashAutoAd(request(1), null, new AutoRecorder());
        waitUntil(() -> events.size() == 4);
        assertEquals("error 200005", events.get(3));
    }
}
