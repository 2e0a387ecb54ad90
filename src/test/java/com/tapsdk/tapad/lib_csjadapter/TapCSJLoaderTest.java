/*
 * Robolectric tests that set up the CSJ adapter before each test through TapCSJManagerHolder, then
 * drive the interstitial, reward, splash and banner loaders with requests built by common and
 * collect their answers in Result. Answers posted to the main thread only run when the test idles
 * the looper, so loads are followed by idle() before the asserts read what Result stored. One test
 * checks that the selfRendered flag picks the native or the hosted session type for each format.
 * The other checks the failure texts for an empty placement and for a holder whose initSuccess
 * flag has been cleared.
 */
package com.tapsdk.tapad.lib_csjadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The CSJ loaders' own rules that the load jobs do not reach: the failures before init and for
 * an empty placement, and the hosted or self-rendered session each request asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class TapCSJLoaderTest {

    /**
     * Built fresh by initCsj for each test, and handed both to the CSJ init and to every loader.
     */
    Activity activity;

    @Before
    public void initCsj() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The init answer is ignored here. The second test expects this init to leave
        // TapCSJManagerHolder.initSuccess set, since it clears that flag to get the not-init
        // failure.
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
        // Runs every message already queued on the main looper, so callbacks posted by init or by
        // a loader have fired before an assert reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AdapterLoadRequest common(String placementId) {
        // Only the placement id varies between tests. An empty id is what triggers the 40006
        // failure below.
        return new AdapterLoadRequest(placementId, 600, 100, 1, "");
    }

    /** Collects what a loader reports. */
    static final class Result<T extends AdapterAdSession> implements AdapterLoadCallback<T> {
        /**
         * Both stay null until the loader answers. A missing answer therefore fails at
         * sessions.get(0) with a NullPointerException, or as a null failure string.
         */
        List<T> sessions;
        String failure;

        @Override
        public void onSuccess(List<T> list) {
            sessions = list;
        }

        @Override
        public void onFailure(int code, String message) {
            // Joins the code and message with one space, e.g. code 40006 and "CSJ code id is
            // empty" give the string asserted in the second test.
            failure = code + " " + message;
        }
    }

    @Test
    public void eachFormatIsHostedOrSelfRenderedAsRequested() {
        // Runs all three formats twice, hosted first and then self-rendered. Each pass uses fresh
        // Result objects, so the second pass cannot read the first pass's sessions.
        for (boolean selfRendered : new boolean[] {false, true}) {
            Result<AdapterInterstitialSession> interstitial = new Result<>();
            Result<AdapterRewardSession> reward = new Result<>();
            Result<AdapterSplashSession> splash = new Result<>();
            new TapCSJInterstitialAdLoader().load(activity,
                    new AdapterInterstitialLoadRequest(common("inter-1"), selfRendered, 2, 0L), interstitial);
            new TapCSJRewardedAdLoader().load(activity, new AdapterRewardLoadRequest(common("reward-1"),
                    selfRendered, 0, 0, 5, "coin", "u1", ""), reward);
            new TapCSJSplashAdLoader().load(activity, new AdapterSplashLoadRequest(common("splash-1"),
                    selfRendered, 0, 0, 3000L, true, false), splash);
            // A single idle delivers all three answers, because the three loads are queued before
            // any of them is checked.
            idle();
            // Each pair of asserts requires the first session to be exactly one kind: the native
            // type when selfRendered is true and the hosted type otherwise. On the true pass, a
            // session that was also hosted would fail the second assert.
            assertEquals(selfRendered, interstitial.sessions.get(0) instanceof AdapterNativeInterstitialSession);
            assertEquals(!selfRendered, interstitial.sessions.get(0) instanceof AdapterHostedInterstitialSession);
            assertEquals(selfRendered, reward.sessions.get(0) instanceof AdapterNativeRewardSession);
            assertEquals(!selfRendered, reward.sessions.get(0) instanceof AdapterHostedRewardSession);
            assertEquals(selfRendered, splash.sessions.get(0) instanceof AdapterNativeSplashSession);
            assertEquals(!selfRendered, splash.sessions.get(0) instanceof AdapterHostedSplashSession);
        }
    }

    @Test
    public void loadFailsBeforeInitAndOnAnEmptyPlacement() {
        Result<AdapterBannerSession> empty = new Result<>();
        // Init has already succeeded here, so this failure comes from the empty-id check and not
        // from init.
        new TapCSJBannerAdLoader().load(activity, common(""), empty);
        idle();
        assertEquals("40006 CSJ code id is empty", empty.failure);

        // This is a static flag that outlives the test, so later tests depend on initCsj setting
        // it again.
        TapCSJManagerHolder.initSuccess.set(false);
        Result<AdapterBannerSession> early = new Result<>();
        new TapCSJBannerAdLoader().load(activity, common("banner-1"), early);
        // There is no idle before this assert, because the not-init failure is expected
        // synchronously inside load, unlike the empty-placement failure above.
        assertEquals("9999 csj sdk not init", early.failure);
    }
}
