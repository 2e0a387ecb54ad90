/*
 * A splash the SDK lays out itself. show builds a host frame holding a vertical column of media
 * and title plus a top-end Skip label, wraps it in an AdapterNativeSplashBinding and passes that
 * to the session's bind. The session installs its provider frame in the app's container with the
 * host inside it, and may add its logo. show also records expiry, render time and view start; the
 * binding is kept so release can take the frame back out on the main thread.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A self-rendered splash: the SDK lays out the network's media and title in the app's container,
 * with a skip control, and binds the session to them.
 */
public final class NativeSplashAd extends SplashAd {

    public final AdapterNativeSplashSession nativeSession;
    /** Where the skip control sits: 0 top right. */
    public int closePosition;
    /**
     * Uptime in ms at which the ad expires; 0 when the session reports no expiry.
     */
    public long expireAtUptimeMs;
    public long renderDurationMs;
    public long viewStartTimeMs;
    /**
     * Volatile and cleared by release, so a second release finds null and does nothing.
     */
    private volatile AdapterNativeSplashBinding binding;

    public NativeSplashAd(AdapterNativeSplashSession session) {
        super(session);
        this.nativeSession = session;
    }

    /**
     * Writes prefix_width, prefix_height and prefix_visible into params; a null view gives 0, 0
     * and false.
     */
    public static void putViewMetrics(Map<String, Object> params, String prefix, View view) {
        params.put(prefix + "_width", view == null ? 0 : view.getWidth());
        params.put(prefix + "_height", view == null ? 0 : view.getHeight());
        params.put(prefix + "_visible", view != null && view.getVisibility() == View.VISIBLE);
    }

    @Override
    public void show(ViewGroup container) {
        long start = SystemClock.uptimeMillis();
        long expiresAt = nativeSession.getExpirationTimestamp();
        // Time left (expiresAt minus now, in wall-clock ms) is added to the uptime start. For
        // example, start 5000, expiresAt 1000060000 and now 1000000000 give 65000.
        expireAtUptimeMs = expiresAt <= 0L ? 0L : start + expiresAt - System.currentTimeMillis();
        Context context = container.getContext();
        FrameLayout host = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        View media = nativeSession.getMediaView(context);
        if (media != null) {
            // A media view still attached elsewhere is detached first, because adding a view that
            // already has a parent throws IllegalStateException.
            if (media.getParent() instanceof ViewGroup) {
                ((ViewGroup) media.getParent()).removeView(media);
            }
            // Height 0 with weight 1 lets the media take all the height the title leaves free.
            column.addView(media, new LinearLayout.LayoutParams(-1, 0, 1f));
        }
        TextView title = new TextView(context);
        title.setText(nativeSession.getTitle());
        column.addView(title);
        host.addView(column, new FrameLayout.LayoutParams(-1, -1));
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(0xFFFFFFFF);
        skip.setBackgroundColor(0x99000000);
        // Tapping Skip runs this ad's onClose, the same path as any other close.
        skip.setOnClickListener(v -> onClose());
        host.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        // Without media, only the title is clickable; with media, both are.
        List<View> clickViews = media == null ? Collections.singletonList(title) : Arrays.asList(media, title);
        binding = new AdapterNativeSplashBinding() {
            @Override
            public void installProviderContainer(FrameLayout providerContainer) {
                // The provider frame fills the app's container and the host fills the frame, so
                // the whole splash lies inside the provider's view.
                container.addView(providerContainer, new ViewGroup.LayoutParams(-1, -1));
                providerContainer.addView(host, new FrameLayout.LayoutParams(-1, -1));
            }

            @Override
            public FrameLayout getHostContainer() {
                return host;
            }

            @Override
            public List<View> getClickViews() {
                return clickViews;
            }

            @Override
            public List<View> getCreativeViews() {
                return Collections.emptyList();
            }

            @Override
            public List<View> getDirectDownloadViews() {
                return Collections.emptyList();
            }

            @Override
            public FrameLayout.LayoutParams getAdLogoLayoutParams() {
                return null;
            }

            @Override
            public boolean applyProviderAttributionBitmap(Bitmap bitmap, View.OnClickListener onClick) {
                // Shows the network's logo at the bottom end of the host and routes its clicks to
                // the session's handler; returning true reports it as applied.
                ImageView logo = new ImageView(context);
                logo.setImageBitmap(bitmap);
                logo.setOnClickListener(onClick);
                host.addView(logo, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
                return true;
            }

            @Override
            public void loadProviderAttributionImage(String url,
                    AdapterNativeFullscreenBinding.AttributionImageCallback callback) {
                // The SDK fetches no images: the network's own logo bitmap is shown instead.
                callback.onImage(null);
            }

            @Override
            public void release() {
                // The provider's frame, with the splash inside it, leaves the app's container.
                View frame = host.getParent() instanceof View ? (View) host.getParent() : host;
                if (frame.getParent() instanceof ViewGroup) {
                    ((ViewGroup) frame.getParent()).removeView(frame);
                }
            }
        };
        // The container must have been created with an Activity context; any other Context throws
        // ClassCastException here.
        nativeSession.bind((Activity) context, binding);
        renderDurationMs = SystemClock.uptimeMillis() - start;
        viewStartTimeMs = System.currentTimeMillis();
    }

    /** Closing or destroying the splash takes its views off the screen. */
    @Override
    public void release() {
        AdapterNativeSplashBinding shown = binding;
        binding = null;
        if (shown != null) {
            // The removal goes through runOnMainThread, because views may only be changed on the
            // main thread.
            runOnMainThread(shown::release);
        }
    }
}
