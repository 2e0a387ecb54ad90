package com.tapsdk.tapad.lib_csjadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapCSJLoaderTest {

    final List<String> events = new ArrayList<>();
    final AdapterAdEventSink sink = new AdapterAdEventSink() {
        @Override
        public void onShow(View view) {
            events.add("show");
        }

        @Override
        public void onClick(View view) {
            events.add("click");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            events.add("render");
        }

        @Override
        public void onRewardVerify(boolean verified, int amount, String name, int code, String message) {
            events.add("reward " + amount + " " + name);
        }
    };
    Activity activity;
    ViewGroup content;

    @Before
    public void initCsj() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        new TapCSJManagerHolder().initialize(activity,
                new AdapterInitConfig(new JSONObject("{\"app_id\":\"5001121\"}")),
                new AdapterInitCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AdapterLoadRequest common(String placementId) {
        return new AdapterLoadRequest(placementId, 600, 100, 1, "");
    }

    /** Collects what a loader reports. */
    static final class Result<T extends AdapterAdSession> implements AdapterLoadCallback<T> {
        List<T> sessions;
        String failure;

        @Override
        public void onSuccess(List<T> list) {
            sessions = list;
        }

        @Override
        public void onFailure(int code, String message) {
            failure = code + " " + message;
        }
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the ad, then its close control. */
    void tapAndClose(String label) {
        find(content, label).performClick();
        find(content, "Close").performClick();
    }

    /** Price and metadata, then a win and a loss notice that reach the stand-in. */
    void assertBids(AdapterAdSession session) {
        assertEquals(300L, session.getPrice());
        assertTrue(session.getMetadata().containsKey("adn_track_id"));
        ShadowLog.clear();
        session.sendWin(200L, 300L, "CSJ");
        session.sendLoss(500L, "1", "GDT", "2");
        assertEquals(2, ShadowLog.getLogsForTag("CSJStub").size());
    }

    @Test
    public void bannerLoadsShowsAndRelays() {
        Result<AdapterBannerSession> result = new Result<>();
        new TapCSJBannerAdLoader().load(activity, common("banner-1"), result);
        idle();
        AdapterBannerSession session = result.sessions.get(0);
        session.setEventSink(sink);
        assertTrue(session.show(activity, 0, 0));
        tapAndClose("CSJ banner");
        assertEquals(List.of("render", "show", "click", "close"), events);
        assertBids(session);
    }

    @Test
    public void expressFeedRendersShowsAndRelays() {
        Result<AdapterExpressFeedSession> result = new Result<>();
        new TapCSJExpressFeedAdLoader().load(activity, common("feed-1"), result);
        idle();
        AdapterExpressFeedSession session = result.sessions.get(0);
        List<View> rendered = new ArrayList<>();
        session.setEventSink(new AdapterAdEventSink() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                rendered.add(view);
            }

            @Override
            public void onShow(View view) {
                sink.onShow(view);
            }

            @Override
            public void onClick(View view) {
                sink.onClick(view);
            }

            @Override
            public void onClose() {
                sink.onClose();
            }
        });
        session.render(new AdapterExpressFeedRenderOptions(-1, -2, true));
        content.addView(rendered.get(0));
        tapAndClose("CSJ express feed");
        assertEquals(List.of("show", "click", "close"), events);
        assertBids(session);
    }

    @Test
    public void interstitialIsHostedOrSelfRenderedAsRequested() {
        Result<com.tapsdk.tapad.group.adapter.AdapterInterstitialSession> hosted = new Result<>();
        Result<com.tapsdk.tapad.group.adapter.AdapterInterstitialSession> native_ = new Result<>();
        new TapCSJInterstitialAdLoader().load(activity,
                new AdapterInterstitialLoadRequest(common("inter-1"), false, 2, 0L), hosted);
        new TapCSJInterstitialAdLoader().load(activity,
                new AdapterInterstitialLoadRequest(common("inter-1"), true, 2, 0L), native_);
        idle();
        assertTrue(native_.sessions.get(0) instanceof AdapterNativeInterstitialSession);
        AdapterHostedInterstitialSession session = (AdapterHostedInterstitialSession) hosted.sessions.get(0);
        session.setEventSink(sink);
        session.show(activity);
        tapAndClose("CSJ interstitial");
        assertEquals(List.of("show", "click", "close"), events);
        assertBids(session);
    }

    @Test
    public void nativeFeedBindsToTheHostViews() {
        Result<AdapterNativeFeedSession> result = new Result<>();
        new TapCSJNativeFeedAdLoader().load(activity, common("native-1"), result);
        idle();
        AdapterNativeFeedSession session = result.sessions.get(0);
        session.setEventSink(sink);
        FrameLayout container = new FrameLayout(activity);
        TextView title = new TextView(activity);
        container.addView(title);
        content.addView(container);
        session.bind(activity, new AdapterNativeFeedBinding() {
            @Override
            public FrameLayout getContainer() {
                return container;
            }

            @Override
            public List<View> getClickViews() {
                return Collections.singletonList(title);
            }

            @Override
            public List<View> getCreativeViews() {
                return Collections.emptyList();
            }

            @Override
            public void installProviderContainer(FrameLayout providerContainer) {
                container.addView(providerContainer);
            }

            @Override
            public void addOverlay(View overlay) {
                container.addView(overlay);
            }

            @Override
            public boolean isDoubleWindow() {
                return true;
            }
        });
        title.performClick();
        assertEquals(List.of("show", "click"), events);
        assertEquals("CSJ native title", session.getTitle());
        assertBids(session);
    }

    @Test
    public void rewardGrantsItsRewardBeforeClose() {
        Result<com.tapsdk.tapad.group.adapter.AdapterRewardSession> hosted = new Result<>();
        Result<com.tapsdk.tapad.group.adapter.AdapterRewardSession> native_ = new Result<>();
        new TapCSJRewardedAdLoader().load(activity,
                new AdapterRewardLoadRequest(common("reward-1"), false, 0, 0, 5, "coin", "u1", ""), hosted);
        new TapCSJRewardedAdLoader().load(activity,
                new AdapterRewardLoadRequest(common("reward-1"), true, 0, 0, 5, "coin", "u1", ""), native_);
        idle();
        assertTrue(native_.sessions.get(0) instanceof AdapterNativeRewardSession);
        AdapterHostedRewardSession session = (AdapterHostedRewardSession) hosted.sessions.get(0);
        session.setEventSink(sink);
        session.show(activity);
        tapAndClose("CSJ reward");
        assertEquals(List.of("show", "click", "reward 5 coin", "close"), events);
        assertBids(session);
    }

    @Test
    public void splashShowsInTheContainer() {
        Result<com.tapsdk.tapad.group.adapter.AdapterSplashSession> hosted = new Result<>();
        Result<com.tapsdk.tapad.group.adapter.AdapterSplashSession> native_ = new Result<>();
        new TapCSJSplashAdLoader().load(activity,
                new AdapterSplashLoadRequest(common("splash-1"), false, 0, 0, 3000L, true, false), hosted);
        new TapCSJSplashAdLoader().load(activity,
                new AdapterSplashLoadRequest(common("splash-1"), true, 0, 0, 3000L, true, false), native_);
        idle();
        assertTrue(native_.sessions.get(0) instanceof AdapterNativeSplashSession);
        AdapterHostedSplashSession session = (AdapterHostedSplashSession) hosted.sessions.get(0);
        assertTrue(session.getExpirationTimestamp() > System.currentTimeMillis());
        session.setEventSink(sink);
        session.show(content);
        tapAndClose("CSJ splash");
        assertEquals(List.of("show", "click", "close"), events);
        assertBids(session);
    }

    @Test
    public void loadFailsBeforeInitAndOnAnEmptyPlacement() {
        Result<AdapterBannerSession> empty = new Result<>();
        new TapCSJBannerAdLoader().load(activity, common(""), empty);
        idle();
        assertEquals("40006 CSJ code id is empty", empty.failure);

        TapCSJManagerHolder.initSuccess.set(false);
        Result<AdapterBannerSession> early = new Result<>();
        new TapCSJBannerAdLoader().load(activity, common("banner-1"), early);
        assertEquals("9999 csj sdk not init", early.failure);
    }

    @Test
    public void priceIsTheNumericPriceExtraInFen() {
        assertEquals(12L, Utils.getCSJPrice(splashWithPrice(12.9)));
        assertEquals(0L, Utils.getCSJPrice(splashWithPrice("300")));
        assertEquals(0L, Utils.getCSJPrice(splashWithPrice(null)));
    }

    static CSJSplashAd splashWithPrice(Object price) {
        return new CSJSplashAd() {
            @Override
            public Map<String, Object> getMediaExtraInfo() {
                return Collections.singletonMap("price", price);
            }

            @Override
            public void setSplashAdListener(SplashAdListener listener) {
            }

            @Override
            public void setDownloadListener(TTAppDownloadListener listener) {
            }

            @Override
            public void showSplashView(ViewGroup container) {
            }

            @Override
            public void win(Double price) {
            }

            @Override
            public void loss(Double price, String reason, String winBidder) {
            }
        };
    }
}
