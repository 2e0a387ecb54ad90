/*
 * Wraps one provider feed ad so it can act as both a native reward and a native interstitial
 * full-screen session. The getters read creative data, compliance info and price from the wrapped
 * ad, and return empty or zero defaults once it is gone. bind attaches the ad to a host root
 * exactly once. It applies the logo, registers the interaction views and puts the video view into
 * the media slot, then installs download and video listeners that forward provider callbacks to
 * the current event sink. updateFullscreenInteractionViews re-registers views only after a
 * successful bind. destroy runs once, clears all state and tears the ad down, after which every
 * other method degrades to a no-op or a default value.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJNativeFullscreenSession implements AdapterNativeRewardSession, AdapterNativeInterstitialSession {

    /**
     * Set once by destroy and never cleared; bind, update and isValid check it.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Flipped by the compareAndSet in bind and never reset, so a second bind throws.
     */
    private final AtomicBoolean bound = new AtomicBoolean(false);
    /**
     * Makes onDownloadStart fire once per active run; pause, failure and finish reset it so a
     * resumed download reports a fresh start.
     */
    private final AtomicBoolean downloadStarted = new AtomicBoolean(false);
    /**
     * Volatile because provider callbacks may read it on another thread; starts as NONE so early
     * callbacks are dropped instead of hitting null.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
    /**
     * Nulled by destroy, so every reader copies or null-checks it first.
     */
    private TTFeedAd ad;
    private FrameLayout boundRoot;
    private ViewGroup boundMediaSlot;

    private final TTNativeAd.AdInteractionListener interactionListener = new TTNativeAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            eventSink.onClick(view);
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            eventSink.onCreativeClick(view);
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            // Reports the host root captured in bind, which is null after destroy.
            eventSink.onShow(boundRoot);
        }
    };

    private final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @Override
        public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
            // Example: active, active, paused, active gives start, progress, progress, pause,
            // start, progress.
            if (downloadStarted.compareAndSet(false, true)) {
                eventSink.onDownloadStart(getApkSizeBytes(), appName, fileName);
            }
            eventSink.onDownloadProgress(getApkSizeBytes(), totalBytes, currentBytes, appName, fileName);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
            downloadStarted.set(false);
            eventSink.onDownloadPause(getApkSizeBytes(), totalBytes, currentBytes, appName, fileName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
            downloadStarted.set(false);
            // The callback carries no error code or message, so -1 and an empty string are sent.
            eventSink.onDownloadFailure(getApkSizeBytes(), totalBytes, currentBytes, appName, fileName, -1, "");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            downloadStarted.set(false);
            eventSink.onDownloadComplete(getApkSizeBytes(), totalBytes, appName, fileName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            eventSink.onInstalled(getApkSizeBytes(), appName, fileName);
        }

        @Override
        public void onIdle() {
        }
    };

    private final TTFeedAd.VideoAdListener videoListener = new TTFeedAd.VideoAdListener() {
        // Last duration from onProgressUpdate, clamped at zero; completion reports 0 if no
        // progress update arrived.
        private long durationMs;

        @Override
        public void onVideoLoad(TTFeedAd videoAd) {
            eventSink.onVideoPrepared();
        }

        @Override
        public void onVideoError(int what, int extra) {
            eventSink.onVideoFailure(what, String.valueOf(extra));
        }

        @Override
        public void onVideoAdStartPlay(TTFeedAd videoAd) {
            eventSink.onVideoStart();
        }

        @Override
        public void onVideoAdPaused(TTFeedAd videoAd) {
            eventSink.onVideoPause();
        }

        @Override
        public void onVideoAdContinuePlay(TTFeedAd videoAd) {
            eventSink.onVideoResume();
        }

        @Override
        public void onProgressUpdate(long current, long duration) {
            durationMs = Math.max(0L, duration);
        }

        @Override
        public void onVideoAdComplete(TTFeedAd videoAd) {
            eventSink.onVideoComplete(durationMs);
        }
    };

    TapCSJNativeFullscreenSession(TTFeedAd ad) {
        this.ad = ad;
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        // A null sink is replaced with NONE so the listeners never need null checks.
        eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    @Override
    public boolean supportsVideoMuteControl() {
        return false;
    }

    @Override
    public Map<String, Object> getMetadata() {
        // Metadata comes from the provider's media extra info; after destroy an empty map is
        // returned.
        return ad == null ? Collections.<String, Object>emptyMap() : AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

    @Override
    public String getIconUrl() {
        TTImage icon = ad == null ? null : ad.getIcon();
        return icon == null ? "" : value(icon.getImageUrl());
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        TTFeedAd feedAd = ad;
        if (feedAd == null) {
            return Collections.emptyList();
        }
        ArrayList<AdapterNativeImage> images = new ArrayList<AdapterNativeImage>();
        // Video ads contribute only their cover image; other ads contribute every listed image,
        // and addImage drops entries without a URL.
        if (isVideo(feedAd)) {
            addImage(images, feedAd.getVideoCoverImage());
        } else if (feedAd.getImageList() != null) {
            for (TTImage image : feedAd.getImageList()) {
                addImage(images, image);
            }
        }
        return images;
    }

    @Override
    public String getTitle() {
        return ad == null ? "" : value(ad.getTitle());
    }

    @Override
    public String getDescription() {
        return ad == null ? "" : value(ad.getDescription());
    }

    @Override
    public long getApkSizeBytes() {
        // Negative provider sizes are clamped to 0; the download events also report this value.
        return ad == null ? 0L : Math.max(0L, ad.getAppSize());
    }

    @Override
    public int getInteractionType() {
        // Provider interaction type 4 maps to 1; every other type, and a destroyed ad, map to 0.
        return ad == null ? 0 : ad.getInteractionType() == 4 ? 1 : 0;
    }

    @Override
    public int getImageMode() {
        // Returns 2 for video ads and 1 otherwise, including after destroy.
        return ad == null ? 1 : isVideo(ad) ? 2 : 1;
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        ComplianceInfo info = ad == null ? null : ad.getComplianceInfo();
        // The last constructor argument is always passed as an empty string.
        return info == null ? AdapterAppComplianceInfo.EMPTY : new AdapterAppComplianceInfo(
                info.getAppName(),
                info.getAppVersion(),
                info.getDeveloperName(),
                info.getPrivacyUrl(),
                info.getFunctionDescUrl(),
                info.getPermissionUrl(),
                ""
        );
    }

    @Override
    public FrameLayout createActivityRoot(Activity activity) {
        return new FrameLayout(activity);
    }

    @Override
    public void bind(Activity activity, AdapterNativeFullscreenBinding bindings) {
        TTFeedAd feedAd = ad;
        // The bound flag is set here before any work is done, so a bind that later throws still
        // leaves the session bound and cannot be retried.
        if (feedAd == null || released.get() || !bound.compareAndSet(false, true)) {
            throw new IllegalStateException("CSJ native full-screen provider is unavailable");
        }
        boundRoot = bindings.getHostRoot();
        boundMediaSlot = bindings.getMediaSlot();
        List<View> clickViews = bindings.getClickViews();
        List<View> creativeViews = bindings.getCreativeViews();
        try {
            // Any failure while reading or applying the logo is swallowed so that attribution
            // never blocks binding.
            Bitmap providerLogo = feedAd.getAdLogo();
            if (providerLogo != null) {
                bindings.applyProviderAttributionBitmap(providerLogo);
            }
        } catch (Throwable ignored) {
            // Logo attribution failures are ignored.
        }
        // Gives the provider the activity it uses for app-download flows.
        feedAd.setActivityForDownloadApp(activity);
        // boundMediaSlot is already set at this point, so registerInteractionViews adds it to the
        // click views even before the video is placed in it.
        registerInteractionViews(feedAd, boundRoot, clickViews, creativeViews, bindings.getDirectDownloadViews());
        if (isVideo(feedAd)) {
            View videoView = feedAd.getAdView();
            // The sink is told about the view even when it is null, just before the throw.
            eventSink.onViewAcquired(videoView);
            if (videoView == null) {
                throw new IllegalStateException("CSJ native full-screen video view is unavailable");
            }
            // A View can have only one parent, so it is detached first; otherwise addView would
            // throw.
            ViewParent parent = videoView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(videoView);
            }
            // Clearing the slot leaves the video as its only child, filling it in both directions.
            boundMediaSlot.removeAllViews();
            boundMediaSlot.addView(videoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        // The listeners are installed last, so a bind that fails on a missing video view leaves
        // none attached.
        feedAd.setDownloadListener(downloadListener);
        if (isVideo(feedAd)) {
            feedAd.setVideoAdListener(videoListener);
        }
    }

    @Override
    public boolean updateFullscreenCreativeViews(List<View> creativeViews) {
        // Replaces only the creative views; the media slot is still added back as a click view
        // during registration.
        return updateFullscreenInteractionViews(
                Collections.<View>emptyList(),
                creativeViews,
                Collections.<View>emptyList()
        );
    }

    @Override
    public boolean updateFullscreenInteractionViews(
            List<View> clickViews,
            List<View> creativeViews,
            List<View> directDownloadViews
    ) {
        TTFeedAd feedAd = ad;
        FrameLayout root = boundRoot;
        // Returns false instead of throwing when the session is unbound, released or missing its
        // root.
        if (feedAd == null || root == null || released.get() || !bound.get()) {
            return false;
        }
        registerInteractionViews(feedAd, root, clickViews, creativeViews, directDownloadViews);
        return true;
    }

    private void registerInteractionViews(
            TTFeedAd feedAd,
            FrameLayout root,
            List<View> clickViews,
            List<View> creativeViews,
            List<View> directDownloadViews
    ) {
        // Copies the list so that adding the media slot never changes the caller's list; a null
        // list becomes empty.
        List<View> fullClickViews = clickViews == null
                ? new ArrayList<View>()
                : new ArrayList<View>(clickViews);
        // The media slot is always clickable.
        if (boundMediaSlot != null && !fullClickViews.contains(boundMediaSlot)) {
            fullClickViews.add(boundMediaSlot);
        }
        feedAd.registerViewForInteraction(
                root,
                null,
                fullClickViews,
                creativeViews == null ? Collections.<View>emptyList() : new ArrayList<View>(creativeViews),
                directDownloadViews == null
                        ? Collections.<View>emptyList()
                        : new ArrayList<View>(directDownloadViews),
                null,
                interactionListener
        );
    }

    @Override
    public void destroy() {
        // Only the first call proceeds, so destroy is idempotent.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        TTFeedAd feedAd = ad;
        // Fields are cleared before teardown so that getters and isValid report the empty state at
        // once.
        ad = null;
        boundRoot = null;
        boundMediaSlot = null;
        if (feedAd != null) {
            // Listener-detach failures are ignored so that feedAd.destroy is still reached.
            try {
                feedAd.setDownloadListener(null);
            } catch (Exception ignored) {
            }
            try {
                feedAd.setVideoAdListener(null);
            } catch (Exception ignored) {
            }
            feedAd.destroy();
        }
    }

    @Override
    public boolean isValid() {
        return !released.get() && ad != null;
    }

    @Override
    public long getPrice() {
        TTFeedAd feedAd = ad;
        // Reads a local copy so a concurrent destroy cannot null the ad between the check and the
        // call.
        return feedAd == null ? 0L : Utils.getCSJPrice(feedAd);
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        if (ad != null) {
            // The price is traced as a double, matching the value passed to win.
            ProviderNoticeTrace.recordArguments("price", (double) highestLosingPrice);
            ad.win((double) highestLosingPrice);
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        if (ad != null) {
            // The same fixed loss reason "102" goes to both the trace and the provider.
            ProviderNoticeTrace.recordArguments("price", (double) winningPrice, "lossReason", "102", "winBidder", winBidder);
            ad.loss((double) winningPrice, "102", winBidder);
        }
    }

    // Image modes 5 and 15 are the CSJ video modes.
    private static boolean isVideo(TTFeedAd feedAd) {
        int imageMode = feedAd.getImageMode();
        return imageMode == 5
                || imageMode == 15;
    }

    private static void addImage(List<AdapterNativeImage> images, TTImage image) {
        // Images with a null or empty URL are skipped.
        if (image != null && !value(image.getImageUrl()).isEmpty()) {
            images.add(AdapterNativeImage.fromProviderUrl(
                    image.getImageUrl(),
                    image.getWidth(),
                    image.getHeight()));
        }
    }

    private static String value(String text) {
        // Maps null to an empty string so that callers always get non-null text.
        return text == null ? "" : text;
    }
}
