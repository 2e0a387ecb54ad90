/*
 * Runs one named example job as a single JUnit test under Robolectric and prints every callback
 * and log line it produces. main passes the job name through a system property, runs the test
 * class, and turns the test result into the exit code. run() reads the mediation config text,
 * builds and resumes the activity, then dispatches on the job name. Ad jobs must init the SDK
 * first and then create the loader; the listeners set the shared done flag, and finishJob waits on
 * it. Main-Looper work only runs when idle or waitUntil advances it.
 */
package com.tapsdk.tapad.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdProviderLoader;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.ads.feed.FeedOption;
import com.tapsdk.tapad.group.config.AdapterRegistry;
import com.tapsdk.tapad.group.config.ConfigHolder;
import com.tapsdk.tapad.group.config.RegistrySource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The example host: runs one job of the app under Robolectric and prints every callback it gets.
 * Started by README's start command with the job name as its argument; -Dexample.config names
 * the mediation config (default example/mediation.json) and -Dexample.initTimeoutMs the init
 * timeout (default 5000).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * JUnitCore creates the test instance itself and cannot pass arguments to it, so the job name
     * travels through a system property.
     */
    public static void main(String[] args) {
        System.setProperty("example.job", args.length > 0 ? args[0] : "init");
        Result result = JUnitCore.runClasses(ExampleHost.class);
        result.getFailures().forEach(failure -> {
            System.out.println("job failed: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        });
        // Exits with 0 only when the single test passed; any thrown exception or unknown job gives
        // 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Both fields are set by run() before any job starts: activity is the resumed screen, and
     * mediationConfig is the raw JSON text that init() uses twice.
     */
    ExampleActivity activity;
    String mediationConfig;

    static void print(String line) {
        System.out.println(line);
    }

    /** Lets the main Looper run for the given stretch of (simulated) time. */
    static void idle(long millis) {
        // The main Looper is paused, so tasks posted with delays run only when the clock is pushed
        // forward here; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void run() throws Exception {
        // main sets this property; run as a plain test without it, the job is "init".
        String job = System.getProperty("example.job", "init");
        // A missing or unreadable config file throws here, so the test fails before the activity
        // is built.
        mediationConfig = new String(Files.readAllBytes(Paths.get(
                System.getProperty("example.config", "example/mediation.json"))), StandardCharsets.UTF_8);
        // setup() takes the activity through create, start and resume, so onCreate has already set
        // container.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        print("job " + job);
        // Jobs that load ads go through initAndWait so loader exists; "init" and "playable" only
        // init the SDK, and "report" never touches it.
        switch (job) {
            case "init":
                init();
                break;
            case "report":
                ReportJob.run();
                break;
            case "playable":
                init();
                PlayableJob.run(activity);
                // The condition never holds, so this runs the main Looper for the full ten seconds
                // of real time.
                waitUntil(() -> false);
                Thread.sleep(300L);
                // printFacts reads the log at this point, so telemetry written after it is not
                // shown for this job.
                printFacts();
                break;
            case "banner":
                initAndWait();
                banner();
                break;
            case "express":
                initAndWait();
                express();
                break;
            case "interstitial":
                initAndWait();
                interstitial();
                break;
            case "native":
                initAndWait();
                nativeFeed();
                break;
            case "reward":
                initAndWait();
                reward();
                break;
            case "splash":
                initAndWait();
                splash();
                break;
            case "preload":
                initAndWait();
                preload();
                break;
            case "auto-banner":
                initAndWait();
                autoBanner();
                break;
            case "auto-interstitial":
                initAndWait();
                // Auto jobs pass one AutoListener that receives both the load outcome and the
                // interaction callbacks; -Dexample.space overrides the default space of 1003.
                loader.showInterstitialAutoAd(request(Long.getLong("example.space", 1003L)), activity, autoListener());
                finishJob("CSJ interstitial");
                break;
            case "auto-reward":
                initAndWait();
                autoReward();
                break;
            case "auto-splash":
                initAndWait();
                loader.showSplashAutoAd(request(Long.getLong("example.space", 1006L)),
                        Boolean.getBoolean("example.nullContainer") ? null : activity.container, autoListener());
                finishJob("CSJ splash");
                break;
            default:
                // The exception fails the test, so main prints "job failed" and exits with 1.
                throw new IllegalArgumentException("unknown job " + job);
        }
    }

    /** Lets the main Looper run until the condition holds, at most ten seconds of real time. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is real time, not simulated time; on timeout the loop just stops and the
        // caller goes on without any error.
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping lets background threads post their results to the main Looper before the
            // next idle.
            Thread.sleep(5L);
        }
        // One more pass runs whatever was posted between the last check and the exit, so callbacks
        // queued as the condition turned true are delivered first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root showing this text, or null. */
    static View find(View root, String text) {
        // Depth-first and pre-order: a view is checked before its children, and the first match in
        // child order wins; contentEquals compares characters, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The loop condition rechecks the type on every pass, so leaf views skip the loop and
        // return null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Acts as the user: taps the view showing this text. */
    void tap(String text) throws InterruptedException {
        // Searching the whole window tree, not just container, also finds ads that place
        // themselves directly in the content frame.
        View view = find(activity.getWindow().getDecorView(), text);
        print("user taps \"" + text + "\"" + (view == null ? ": not on screen" : ""));
        if (view != null) {
            view.performClick();
        }
        // After every tap the Looper runs for ten seconds, so click handlers and anything they
        // post have finished before the next step.
        waitUntil(() -> false);
    }

    /**
     * Prints what the ad networks' stand-ins logged (their win and loss notices), the SDK's
     * messages to the ad server and the Ionia marker.
     */
    static void printStandIns() {
        // Unlike printFacts, nothing here records what was printed, so each call prints every
        // matching entry captured so far.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Entries whose tag ends in "Stub" are printed with their tag; any other entry prints
            // only if its message starts with one of the two prefixes, and the rest are dropped.
            if (item.tag.endsWith("Stub")) {
                print("stand-in " + item.tag + ": " + item.msg);
            } else if (item.msg.startsWith("server op") || item.msg.startsWith("ionia ")) {
                print(item.msg);
            }
        }
    }

    static DirichletAdRequest request(long spaceId) {
        // Every job builds its request here, with a fixed reward name, amount and user;
        // -Dexample.count sets the ad count, default 1.
        return new DirichletAdRequest.Builder().withSpaceId(spaceId)
                .withRewardName("coin").withRewardAmount(5).withUserId("user-1")
                .withExpressViewAcceptedSize(600, 100).withAdCount(Integer.getInteger("example.count", 1)).build();
    }

    /**
     * The loader is created only after init() has returned, which means after its ten simulated
     * seconds; every ad job uses the loader, so this must come first.
     */
    void initAndWait() throws Exception {
        init();
        loader = new AdProviderLoader(activity);
    }

    /**
     * Stays null in the init, report and playable jobs.
     */
    AdProviderLoader loader;
    /**
     * Set by whichever callback ends a load: a load or render success, a show, or an error;
     * autoBanner clears it to wait for the refreshed banner.
     */
    final AtomicBoolean done = new AtomicBoolean();

    void error(int code, String message) {
        print("onError code=" + code + " message=" + message);
        // Errors set the flag too, so a failed load ends the wait at once instead of running to
        // the ten-second deadline.
        done.set(true);
    }

    void banner() throws Exception {
        loader.loadBannerAd(request(Long.getLong("example.space", 1001L)), new DirichletAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(DirichletBannerAd ad) {
                print("onBannerAdLoad " + ad.getDirichletExtraInfo());
                ad.setBannerInteractionListener(new AutoListener());
                // Without -Dexample.bannerLocation the job adds the banner view to the container
                // itself; with it, show() places the banner and the job reports where it landed.
                Integer location = Integer.getInteger("example.bannerLocation");
                if (location == null) {
                    activity.container.addView(ad.getBannerView());
                } else {
                    ad.show(activity, location, Integer.getInteger("example.bannerMarginPx", 0));
                    View banner = find(activity.getWindow().getDecorView(), System.getProperty("example.ad", "CSJ banner"));
                    // Climbs from the matched text view to the child sitting directly in the
                    // content frame, whose FrameLayout.LayoutParams carry the gravity and margins
                    // that show() applied.
                    while (banner.getParent() != activity.findViewById(android.R.id.content)) {
                        banner = (View) banner.getParent();
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
                    print("banner pinned: gravity=" + params.gravity + " top=" + params.topMargin
                            + " bottom=" + params.bottomMargin);
                }
                // done is set only after the placement is printed, so finishJob sees the banner
                // already in place.
                done.set(true);
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        finishJob("CSJ banner");
    }

    /**
     * Waits for the load, then taps the ad and closes it. -Dexample.ad names the ad's text when
     * the space's network is not CSJ (e.g. "GDT banner").
     */
    void finishJob(String adText) throws Exception {
        // -Dexample.ad, when set, overrides the text each job passes in.
        adText = System.getProperty("example.ad", adText);
        waitUntil(done::get);
        screenshot();
        if (find(activity.getWindow().getDecorView(), adText) != null) {
            tap(adText);
            // A self-rendered splash closes with its Skip control.
            tap(find(activity.getWindow().getDecorView(), "Close") != null ? "Close" : "Skip");
            // The Ionia marker finishes 500 ms after the close.
            idle(500L);
        }
        // Printed after the tap, close and idle, so the log lines those steps produce are
        // included.
        printStandIns();
    }

    void express() throws Exception {
        // Express ads render asynchronously: the view is added and done is set in onRenderSuccess,
        // not when the load arrives.
        loader.loadExpressFeedAd(request(Long.getLong("example.space", 1002L)), new DirichletAdNative.NativeExpressAdListener() {
            @Override
            public void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads) {
                print("onExpressFeedAdLoad " + ads.size());
                // Only the first loaded ad is rendered and shown; any others from a larger
                // -Dexample.count are ignored.
                DirichletExpressFeedAd ad = ads.get(0);
                ad.setExpressRenderListener(new DirichletExpressFeedAd.ExpressRenderListener() {
                    @Override
                    public void onAdClicked(View view) {
                        print("onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view) {
                        print("onAdShow");
                    }

                    @Override
                    public void onAdClosed(View view) {
                        print("onAdClosed");
                    }

                    @Override
                    public void onRenderSuccess(View view) {
                        print("onRenderSuccess");
                        activity.container.addView(view);
                        done.set(true);
                    }

                    @Override
                    public void onRenderFail(View view, DirichletExpressFeedAd ad, int code, String msg) {
                        error(code, msg);
                    }
                });
                // render() leads to the render listener set just above, which adds the view on
                // success or reports the failure through error.
                ad.render(new FeedOption());
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        finishJob("CSJ express feed");
    }

    void interstitial() throws Exception {
        loader.loadInterstitialAd(request(Long.getLong("example.space", 1003L)), new DirichletAdNative.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoad(DirichletInterstitialAd ad) {
                print("onInterstitialAdLoad " + ad.getDirichletExtraInfo());
                ad.setInteractionListener(new AutoListener());
                // The ad is shown before done is set, so finishJob's tap runs against an ad that
                // is already on screen.
                ad.show(activity);
                done.set(true);
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        // With -Dexample.space=1008 the text searched for switches to the native-title text; any
        // other space, including the default 1003, uses the interstitial text.
        finishJob(Long.getLong("example.space", 1003L) == 1008L ? "CSJ native title" : "CSJ interstitial");
    }

    void nativeFeed() throws Exception {
        loader.loadNativeFeedAd(request(Long.getLong("example.space", 1004L)), new DirichletAdNative.NativeFeedAdListener() {
            @Override
            public void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads) {
                DirichletNativeFeedAd ad = ads.get(0);
                print("onNativeFeedAdLoad " + ads.size() + " title=" + ad.getTitle());
                // Native ads are drawn by the app: a plain card with a title TextView, added to
                // the container before the ad is bound to it.
                FrameLayout card = new FrameLayout(activity);
                TextView title = new TextView(activity);
                title.setText(ad.getTitle());
                card.addView(title);
                activity.container.addView(card);
                ad.bindAdToView(activity, card, Collections.singletonList(title),
                        new DirichletNativeFeedAd.NativeAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                print("onAdShow");
                            }

                            @Override
                            public void onAdClick() {
                                print("onAdClick");
                            }
                        });
                // done is set right after binding, before any show callback arrives.
                done.set(true);
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        // Unlike finishJob, this takes no screenshot, does not check that the title is on screen,
        // and taps no close control.
        waitUntil(done::get);
        tap(System.getProperty("example.ad", "CSJ native title"));
        printStandIns();
    }

    void reward() throws Exception {
        // The space is read once and used both for the request and for the text searched for; 1007
        // switches that text to the native title.
        long space = Long.getLong("example.space", 1005L);
        loader.loadRewardVideoAd(request(space), new DirichletAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                print("onRewardVideoAdLoad " + ad.getDirichletExtraInfo());
                ad.setRewardAdInteractionListener(new AutoListener());
                ad.show(activity);
                done.set(true);
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        finishJob(space == 1007L ? "CSJ native title" : "CSJ reward");
    }

    void splash() throws Exception {
        loader.loadSplashAd(request(Long.getLong("example.space", 1006L)), new DirichletAdNative.SplashAdListener() {
            @Override
            public void onSplashAdLoad(DirichletSplashAd ad) {
                print("onSplashAdLoad " + ad.getDirichletExtraInfo());
                ad.setSplashInteractionListener(new AutoListener());
                // The splash is shown inside the container, unlike the interstitial and reward
                // ads, which are shown on the activity.
                ad.show(activity.container);
                done.set(true);
            }

            @Override
            public void onError(int code, String message) {
                error(code, message);
            }
        });
        finishJob("CSJ splash");
    }

    /** One listener for every ad and auto call: it prints each callback. */
    class AutoListener implements DirichletAdNative.BannerAutoAdListener, DirichletAdNative.InterstitialAutoAdListener,
            DirichletAdNative.SplashAutoAdListener, DirichletAdNative.RewardVideoAutoAdListener,
            DirichletBannerAd.BannerInteractionListener, DirichletInterstitialAd.InterstitialAdInteractionListener,
            DirichletSplashAd.SplashInteractionListener, DirichletRewardVideoAd.RewardAdInteractionListener {
        /**
         * For the auto calls this is what ends finishJob's wait; with the load listeners, done is
         * already set by the time the ad shows.
         */
        @Override
        public void onAdShow() {
            print("onAdShow");
            done.set(true);
        }

        @Override
        public void onAdClick() {
            print("onAdClick");
        }

        @Override
        public void onAdClose() {
            print("onAdClose");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
            // The error code and message that come with the reward result are not printed.
            print("onRewardVerify verified=" + rewardVerify + " amount=" + rewardAmount + " name=" + rewardName);
        }

        @Override
        public void onError(int code, String message) {
            // Goes through the host's error, so a failed auto call also ends the wait.
            error(code, message);
        }
    }

    /**
     * Each call gets a fresh listener, but all of them set the same done flag on this host.
     */
    AutoListener autoListener() {
        return new AutoListener();
    }

    /** Preloads a reward video into the pool, then shows one: it comes from the cache. */
    void preload() throws Exception {
        // Asks for three reward videos ahead of time, then waits until a telemetry entry
        // containing fact_code 4 is logged, or ten seconds pass.
        loader.preLoad(request(Long.getLong("example.space", 1005L)), 3);
        waitUntil(() -> ShadowLog.getLogsForTag("DirichletTelemetry").stream()
                .anyMatch(item -> item.msg.contains("\"fact_code\":4")));
        Thread.sleep(300L);
        // A short real-time pause and a full ten-second Looper run come before the telemetry
        // gathered so far is printed.
        waitUntil(() -> false);
        printFacts();
        print("preloaded; now showing");
        autoReward();
    }

    void autoReward() throws Exception {
        loader.showRewardVideoAutoAd(request(Long.getLong("example.space", 1005L)), activity, autoListener());
        // Space 1007 switches the text searched for to the native title; the default 1005 uses the
        // reward text.
        finishJob(Long.getLong("example.space", 1005L) == 1007L ? "CSJ native title" : "CSJ reward");
        // Runs the Looper for ten more seconds so telemetry logged after the close is also
        // printed.
        waitUntil(() -> false);
        printFacts();
    }

    /** Shows an auto banner, waits out its refresh delay (simulated), and shows the next one. */
    void autoBanner() throws Exception {
        DirichletAdRequest request = request(Long.getLong("example.space", 1001L));
        // The value 10 is matched by the 10 s idle below, so the refresh falls due within it.
        request.slideInternal = 10;
        loader.showBannerAutoAd(request, activity.container, autoListener());
        waitUntil(done::get);
        // The tap text is fixed here, so -Dexample.ad does not apply to this job.
        tap("CSJ banner");
        // Cleared so the next wait ends only when the refreshed banner calls onAdShow.
        done.set(false);
        print("waiting 10 s of simulated time for the refresh");
        idle(10_000L);
        waitUntil(done::get);
        printFacts();
    }

    /**
     * With -Dexample.screenshot=FILE (and -Drobolectric.graphicsMode=NATIVE), lets 2 s of
     * animation pass and saves the screen as a PNG.
     */
    void screenshot() throws java.io.IOException {
        String file = System.getProperty("example.screenshot");
        if (file == null) {
            return;
        }
        // These two simulated seconds run before the picture is taken, so the animations have
        // advanced first.
        idle(2_000L);
        View screen = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // For PNG, a lossless format, the quality argument of 100 is ignored.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        print("screenshot saved to " + file);
    }

    /** Prints the telemetry logged so far, once each. */
    final java.util.Set<String> printedFacts = new java.util.HashSet<>();

    void printFacts() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DirichletTelemetry")) {
            // Set.add returns false for a message already printed, so repeated calls print only
            // new entries; two identical messages also print only once.
            if (printedFacts.add(item.msg)) {
                print("telemetry " + item.msg);
            }
        }
    }

    /** Inits the SDK, then prints the result and each configured network's readiness. */
    void init() throws Exception {
        TapAdConfig config = new TapAdConfig();
        config.mMediaId = 1000L;
        config.mMediationConfig = mediationConfig;
        // Long.getLong reads -Dexample.initTimeoutMs and falls back to 5000.
        config.mInitTimeoutMs = Long.getLong("example.initTimeoutMs", 5000L);
        DirichletSdk.init(activity, config, new DirichletSdk.InitListener() {
            @Override
            public void onInitSuccess() {
                print("onInitSuccess");
            }

            @Override
            public void onInitFail(int code, String message) {
                print("onInitFail code=" + code + " message=" + message);
            }
        });
        // Ten simulated seconds is longer than the default 5000 ms timeout set above, and network
        // readiness is read only after that.
        idle(10_000L);
        RegistrySource source = ConfigHolder.STORE.primary;
        // With no primary source, the EMPTY registry is used, so every configured network prints
        // as not ready.
        AdapterRegistry registry = source == null ? AdapterRegistry.EMPTY : source.registry;
        JSONArray networks = new JSONObject(mediationConfig).getJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            // The network list is parsed again from the same text; a missing "network" key throws
            // JSONException and fails the job.
            int id = networks.getJSONObject(i).getInt("network");
            AdNetworkType type = AdNetworkType.getAdNetworkForValue(id);
            // An id that getAdNetworkForValue does not know is printed as the bare number, for
            // example "network 99 not ready".
            print("network " + (type == null ? String.valueOf(id) : type.getName())
                    + (registry.networks.contains(id) ? " ready" : " not ready"));
        }
    }
}
