/*
 * Robolectric tests for the GDT adapter. The first test checks the win, loss and no-fill maps that
 * Utils builds, and the inputs it rejects with IllegalArgumentException. The other two mark the
 * SDK as initialised by setting TapGDTManagerHolder.initSuccess directly, load through the native
 * feed or express feed loader, and idle the main looper to deliver the answer. They then click
 * real views: the native test expects bind to put the app's card inside a NativeAdContainer and
 * forward the click to feedListener. The express test expects a click on the second rendered view
 * to reach only the second session's sink.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.NativeFeedAd;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the GDT adapter rests on: the notice maps it builds, and the routing of a feed
 * load's events to its sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class TapGDTRulesTest {

    @Test
    public void lossMapsCarryOnlyValuesGdtAccepts() {
        // The source name alone decides adnId, as these two expected strings show.
        assertEquals("1", Utils.getLossMap(200L, "", "GDT").get("adnId"));
        assertEquals("2", Utils.getLossMap(200L, "", "CSJ").get("adnId"));
        // The loss reason comes back as an Integer: the string "101" must map to 101, since
        // assertEquals(101, ...) compares against an Integer, not a String or Long.
        assertEquals(101, Utils.getLossMap(200L, "101", "CSJ", "4").get("lossReason"));
        // Other pairings of the second and fourth arguments, such as "3" with "2" or "1" with
        // "12", must throw rather than produce a map.
        assertThrows(IllegalArgumentException.class, () -> Utils.getLossMap(200L, "3", "CSJ", "2"));
        assertThrows(IllegalArgumentException.class, () -> Utils.getLossMap(200L, "1", "CSJ", "12"));
        // 1L << 31 is 2147483648, one above Integer.MAX_VALUE, so a first argument that does not
        // fit an int is expected to be rejected.
        assertThrows(IllegalArgumentException.class, () -> Utils.getWinMap(1L << 31, 100L));
        Map<String, Object> noFill = new HashMap<>();
        noFill.put("winning_price", 300L);
        noFill.put("provider_loss_reason", 2);
        noFill.put("provider_source", "3");
        // winning_price goes in as the Long 300 and must come out as the Integer 300 under
        // winPrice.
        assertEquals(300, Utils.getNoFillLossMap(noFill).get("winPrice"));
        // The same map with provider_source as the Integer 3 instead of the String "3" must throw,
        // so the value's type is checked, not only its number.
        noFill.put("provider_source", 3);
        assertThrows(IllegalArgumentException.class, () -> Utils.getNoFillLossMap(noFill));
    }

    @Test
    public void aNativeFeedAdsViewIsWrappedInTheGdtContainer() {
        // Sets the static init flag by hand instead of running init, so the loader gets past its
        // init check.
        TapGDTManagerHolder.initSuccess.set(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<NativeFeedAd> ads = new ArrayList<>();
        new TapGDTNativeFeedAdLoader().load(activity, new AdapterLoadRequest("p", 600, 100, 1, ""),
                new AdapterLoadCallback<AdapterNativeFeedSession>() {
                    @Override
                    public void onSuccess(List<AdapterNativeFeedSession> list) {
                        // Only the first session is wrapped. ads.get(0) below fails if the list
                        // came back empty, or if onFailure fired, which this callback ignores.
                        ads.add(new NativeFeedAd(list.get(0)));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        List<String> clicks = new ArrayList<>();
        // Set after the load and before bind, so the title click must reach this listener.
        ads.get(0).feedListener = new DirichletNativeFeedAd.NativeAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
                clicks.add("click");
            }
        };
        FrameLayout card = new FrameLayout(activity);
        TextView title = new TextView(activity);
        card.addView(title);
        // The card gets the content view as its parent before bind. The assert then expects bind
        // to have moved it under a NativeAdContainer.
        activity.setContentView(card);
        // The title is the only clickable view passed, so its performClick below is the one click
        // expected to reach onAdClick.
        ads.get(0).bind(activity, card, List.of(title));
        title.performClick();
        // Idles again in case the click is delivered through a post to the main thread. The list
        // must then hold exactly one click.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.getParent() instanceof NativeAdContainer);
        assertEquals(List.of("click"), clicks);
    }

    @Test
    public void aFeedLoadRoutesEachViewsEventsToItsSession() {
        TapGDTManagerHolder.initSuccess.set(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AdapterExpressFeedSession> sessions = new ArrayList<>();
        // The fourth request argument is 2 here, against 1 in the native test, and the assert
        // below expects exactly two sessions.
        new TapGDTExpressFeedAdLoader().load(activity, new AdapterLoadRequest("p", 600, 100, 2, ""),
                new AdapterLoadCallback<AdapterExpressFeedSession>() {
                    @Override
                    public void onSuccess(List<AdapterExpressFeedSession> list) {
                        sessions.addAll(list);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sessions.size());
        List<String> clicks = new ArrayList<>();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // An effectively final copy of the loop index, so each sink can capture it and label
            // its clicks.
            int index = i;
            // Each session gets its own sink before render. onRenderSuccess must run inside
            // render, because views is read right after the loop without idling.
            sessions.get(i).setEventSink(new AdapterAdEventSink() {
                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    views.add(view);
                }

                @Override
                public void onClick(View view) {
                    clicks.add("session " + index);
                }
            });
            sessions.get(i).render(new AdapterExpressFeedRenderOptions(-1, -2, true));
        }
        ((TextView) ((ViewGroup) views.get(1)).getChildAt(0)).performClick();
        // A click on the first child of the second rendered view must record only "session 1", so
        // it must not reach the first session's sink.
        assertEquals(List.of("session 1"), clicks);
    }
}
