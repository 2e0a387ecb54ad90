/*
 * Checks rules of the BD adapter: how TapBDError.fromReason reads a failure reason, the empty
 * defaults a destroyed feed session gives, and how TapBDNativeAttribution draws into a host
 * binding and releases it. loadFeedAd loads a feed ad through BaiduNativeManager and idles the
 * main looper so the listener has run before the first ad is taken.
 */
package com.tapsdk.tapad.lib_bdadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the BD adapter rests on: error mapping and the attribution it draws in the host's
 * slot.
 */
@RunWith(RobolectricTestRunner.class)
public class TapBDRulesTest {

    @Test
    public void aFailureReasonsCodeIsItsLeadingNumber() {
        // A reason that starts with a number takes it as the code. One that starts with text gets
        // -1, and a blank reason gets the fallback message.
        assertEquals(3030002, TapBDError.fromReason("3030002 splash timeout", "fallback").code);
        assertEquals(-1, TapBDError.fromReason("timeout after 3000ms", "fallback").code);
        assertEquals("fallback", TapBDError.fromReason(" ", "fallback").message);
    }

    static NativeResponse loadFeedAd() {
        // Only onNativeLoad collects ads. If none arrived, get(0) below throws and fails the test.
        List<NativeResponse> loaded = new ArrayList<>();
        new BaiduNativeManager(RuntimeEnvironment.getApplication(), "p", true, 1000)
                .loadFeedAd(new RequestParameters.Builder().build(), new BaiduNativeManager.FeedAdListener() {
                    @Override
                    public void onNativeLoad(List<NativeResponse> ads) {
                        loaded.addAll(ads);
                    }

                    @Override
                    public void onNoAd(int code, String message, NativeResponse ad) {
                    }

                    @Override
                    public void onNativeFail(int code, String message, NativeResponse ad) {
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                    }

                    @Override
                    public void onLpClosed() {
                    }
                });
        // The load listener runs once the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        return loaded.get(0);
    }

    @Test
    public void aDestroyedFeedAdAnswersTheEmptyDefaults() {
        TapBDNativeFeedSession feed = new TapBDNativeFeedSession(loadFeedAd(), RuntimeEnvironment.getApplication());
        feed.destroy();
        // After destroy the session answers empty metadata and an APK size of 0.
        assertEquals(Collections.emptyMap(), feed.getMetadata());
        assertEquals(0L, feed.getApkSizeBytes());
    }

    @Test
    public void attributionFillsTheSlotUntilReleased() {
        List<Bitmap> applied = new ArrayList<>();
        int[] released = {0};
        TapBDNativeAttribution attribution = new TapBDNativeAttribution(loadFeedAd(),
                new AdapterNativeFullscreenBinding() {
                    @Override
                    public FrameLayout getHostRoot() {
                        return null;
                    }

                    @Override
                    public ViewGroup getMediaSlot() {
                        return null;
                    }

                    @Override
                    public List<View> getClickViews() {
                        return null;
                    }

                    @Override
                    public List<View> getCreativeViews() {
                        return null;
                    }

                    @Override
                    public List<View> getDirectDownloadViews() {
                        return null;
                    }

                    @Override
                    public boolean applyProviderAttributionBitmap(Bitmap bitmap, View.OnClickListener onClick) {
                        applied.add(bitmap);
                        return true;
                    }

                    @Override
                    public void loadProviderAttributionImage(String url, AttributionImageCallback callback) {
                    }

                    @Override
                    public void release() {
                        released[0]++;
                    }
                });
        // Binding applies one attribution bitmap, 192 pixels wide.
        attribution.bind();
        assertEquals(1, applied.size());
        assertEquals(192, applied.get(0).getWidth());
        // A second release does not call the binding again, and the applied bitmap ends recycled.
        attribution.release();
        attribution.release();
        assertEquals(1, released[0]);
        assertTrue(applied.get(0).isRecycled());
    }
}
