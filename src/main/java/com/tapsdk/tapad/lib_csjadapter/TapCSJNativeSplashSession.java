/*
 * Wraps one loaded provider feed ad as a native splash session. Accessor methods expose its title,
 * images, compliance details and price to the host, bind attaches it to the host's views, and
 * destroy tears it down. bind installs a fresh provider container and adds an attribution logo
 * when the binding doesn't take the bitmap. It then registers click and creative views and
 * attaches the shared download and video listeners. Those listeners and the interaction callback
 * forward provider events to the current event sink, and all of them go silent once the released
 * flag is set. Bid results reach the provider through sendWin and sendLoss while the ad is still
 * held.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJNativeSplashSession implements AdapterNativeSplashSession {
    /**
     * 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long DEFAULT_EXPIRATION_MILLIS = 30L * 60L * 1000L;

    /**
     * Set once by destroy. Every provider callback checks it first, so no event reaches the sink
     * after release, and updateSplashInteractionViews refuses to re-register once it is set.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Fixed when the session is constructed, not when it is bound or shown: a session created at
     * time T always reports T + 1,800,000, whatever the provider ad's own lifetime.
     */
    private final long expirationTimestamp = System.currentTimeMillis() + DEFAULT_EXPIRATION_MILLIS;
    /**
     * Decides how registerInteractionViews splits creative views and logo views between the
     * provider's slots.
     */
    private final boolean doubleWindow;

    /**
     * Cleared by destroy. Every accessor treats null as released and returns an empty, zero or
     * default value instead of throwing; only bind throws.
     */
    private TTFeedAd feedAd;
    /**
     * The host container returned by the binding at the last bind. updateSplashInteractionViews
     * needs it set and re-registers against it.
     */
    private FrameLayout boundContainer;
    private View adLogoView;
    /**
     * Volatile because provider callbacks may run on another thread than setEventSink. It defaults
     * to NONE so callbacks never need a null check.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    /**
     * A single instance is reused across every bind call, so its once-only flags last for the
     * whole session.
     */
    private final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        // isDownloading makes onDownloadActive report a start only on the first active tick after
        // creation, pause or failure. hasFinished and hasInstalled make completion and install
        // fire at most once.
        private final AtomicBoolean isDownloading = new AtomicBoolean(false);
        private final AtomicBoolean hasFinished = new AtomicBoolean(false);
        private final AtomicBoolean hasInstalled = new AtomicBoolean(false);

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            if (isDownloading.compareAndSet(false, true)) {
                // The size comes from the ad's declared app size, not from the totalBytes
                // argument.
                eventSink.onDownloadStart(getApkSizeBytes(), appName, fileName);
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            // Clearing the flag lets the next active callback report a fresh start after the
            // download resumes.
            isDownloading.set(false);
            eventSink.onDownloadPause(getApkSizeBytes(), totalBytes, currBytes, appName, fileName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            isDownloading.set(false);
            // The provider gives no error code or message here, so -1 and an empty string are
            // passed in their place.
            eventSink.onDownloadFailure(
                    getApkSizeBytes(),
                    totalBytes,
                    currBytes,
                    appName,
                    fileName,
                    -1,
                    ""
            );
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            // Finishing does not clear isDownloading, so a later active tick would not report
            // another start.
            if (hasFinished.compareAndSet(false, true)) {
                eventSink.onDownloadComplete(getApkSizeBytes(), totalBytes, appName, fileName);
            }
        }

        @Override
        public void onIdle() {
            // no-op
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (released.get()) {
                return;
            }
            if (hasInstalled.compareAndSet(false, true)) {
                eventSink.onInstalled(getApkSizeBytes(), appName, fileName);
            }
        }
    };

    private final TTFeedAd.VideoAdListener videoAdListener = new TTFeedAd.VideoAdListener() {
        // Holds the last duration seen in onProgressUpdate. onVideoAdComplete reports it, so it is
        // still 0 if no progress update arrived first.
        private long duration;

        @Override
        public void onVideoLoad(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoPrepared();
        }

        @Override
        public void onVideoError(int errorCode, int extraCode) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoFailure(errorCode, String.valueOf(extraCode));
        }

        @Override
        public void onVideoAdStartPlay(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoStart();
        }

        @Override
        public void onVideoAdPaused(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoPause();
        }

        @Override
        public void onVideoAdContinuePlay(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoResume();
        }

        @Override
        public void onProgressUpdate(long current, long duration) {
            if (released.get()) {
                return;
            }
            this.duration = duration;
        }

        @Override
        public void onVideoAdComplete(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoComplete(duration);
        }
    };

    TapCSJNativeSplashSession(TTFeedAd feedAd, boolean doubleWindow) {
        this.feedAd = feedAd;
        this.doubleWindow = doubleWindow;
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        // A null sink is swapped for NONE so the volatile field is never null.
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public Map<String, Object> getMetadata() {
        return feedAd == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(feedAd.getMediaExtraInfo());
    }

    @Override
    public String getIconUrl() {
        TTImage icon = feedAd == null ? null : feedAd.getIcon();
        return icon == null ? "" : icon.getImageUrl();
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        // Null entries are skipped, so the result can be shorter than the provider's list. A new
        // list is built on every call.
        if (feedAd == null || feedAd.getImageList() == null) {
            return Collections.emptyList();
        }
        List<AdapterNativeImage> images = new ArrayList<>();
        for (TTImage image : feedAd.getImageList()) {
            if (image == null) {
                continue;
            }
            images.add(
                    AdapterNativeImage.fromProviderUrl(
                            image.getImageUrl(),
                            image.getWidth(),
                            image.getHeight()
                    )
            );
        }
        return images;
    }

    @Override
    public String getTitle() {
        return feedAd == null ? "" : feedAd.getTitle();
    }

    @Override
    public String getDescription() {
        return feedAd == null ? "" : feedAd.getDescription();
    }

    @Override
    public long getApkSizeBytes() {
        return feedAd == null ? 0L : feedAd.getAppSize();
    }

    @Override
    public int getInteractionType() {
        // provider interaction type 4 is an app download
        return feedAd != null && feedAd.getInteractionType() == 4
                ? 1
                : 0;
    }

    @Override
    public int getImageMode() {
        if (feedAd == null) {
            return 1;
        }
        int imageMode = feedAd.getImageMode();
        // provider modes 5 and 15 are video creatives
        return imageMode == 5 || imageMode == 15
                ? 2
                : 1;
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        // Missing compliance data maps to EMPTY. Otherwise the last field is always an empty
        // string.
        ComplianceInfo info = feedAd == null ? null : feedAd.getComplianceInfo();
        if (info == null) {
            return AdapterAppComplianceInfo.EMPTY;
        }
        return new AdapterAppComplianceInfo(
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
    public View getMediaView(Context context) {
        return feedAd == null ? null : feedAd.getAdView();
    }

    @Override
    public void bind(Activity activity, AdapterNativeSplashBinding binding) {
        // A local copy keeps the ad reference stable even if destroy clears the field partway
        // through bind.
        TTFeedAd ad = feedAd;
        if (ad == null) {
            throw new IllegalStateException("csj native ad is null");
        }

        // A new container is made on every bind and handed to the binding. Registration then uses
        // the host container the binding returns, not this one.
        FrameLayout container = new FrameLayout(activity);
        binding.installProviderContainer(container);
        boundContainer = binding.getHostContainer();

        List<View> clickViews = binding.getClickViews();
        List<View> creativeViews = binding.getCreativeViews();

        Bitmap adLogo = ad.getAdLogo();
        // When the binding can't place the provider's attribution bitmap itself, a small logo view
        // is added to the host container instead.
        if (!binding.applyProviderAttributionBitmap(adLogo)) {
            addCsjAdLogo(activity, boundContainer, adLogo, binding.getAdLogoLayoutParams());
        }

        ad.setActivityForDownloadApp(activity);
        // The first registration passes no ad-logo views. With doubleWindow off, the creative
        // views are registered in the logo slot instead.
        registerInteractionViews(ad, boundContainer, clickViews, creativeViews, Collections.emptyList());
        ad.setDownloadListener(downloadListener);
        ad.setVideoAdListener(videoAdListener);
    }

    @Override
    public boolean updateSplashInteractionViews(List<View> clickViews, List<View> hotAreaViews, List<View> creativeViews) {
        TTFeedAd ad = feedAd;
        FrameLayout container = boundContainer;
        // Returns false without registering if the session was released or if no bind has set the
        // container yet.
        if (ad == null || container == null || released.get()) {
            return false;
        }
        // The arguments shift position here: hotAreaViews fill the creative slot and creativeViews
        // fill the ad-logo slot of registerInteractionViews.
        registerInteractionViews(ad, container, clickViews, hotAreaViews, creativeViews);
        return true;
    }

    private void registerInteractionViews(TTFeedAd ad,
                                          FrameLayout container,
                                          List<View> clickViews,
                                          List<View> creativeViews,
                                          List<View> adLogoViews) {
        // With doubleWindow set, creative and logo views pass through as given. Otherwise the
        // provider gets no creative views, and the creativeViews argument goes into the logo slot.
        // Example: bind with doubleWindow false and creative views [A] registers an empty creative
        // list and [A] as logo views.
        List<View> resolvedCreativeViews = doubleWindow ? safeViews(creativeViews) : Collections.emptyList();
        List<View> resolvedLogoViews = doubleWindow ? safeViews(adLogoViews) : safeViews(creativeViews);
        // The listener made here captures this call's container, so onShow reports the container
        // used for this registration.
        ad.registerViewForInteraction(
                container,
                null,
                safeViews(clickViews),
                resolvedCreativeViews,
                resolvedLogoViews,
                null,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        if (released.get()) {
                            return;
                        }
                        eventSink.onClick(view);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (released.get()) {
                            return;
                        }
                        eventSink.onCreativeClick(view);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        if (released.get()) {
                            return;
                        }
                        eventSink.onShow(container);
                    }
                }
        );
    }

    /**
     * Copies non-empty lists so later changes to the caller's list don't reach the provider. Null
     * and empty both become an immutable empty list.
     */
    private static List<View> safeViews(List<View> views) {
        if (views == null || views.isEmpty()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(views);
    }

    private void addCsjAdLogo(Activity activity, FrameLayout rootLayout, Bitmap bitmap, FrameLayout.LayoutParams layoutParams) {
        // Skips when a logo from an earlier bind is still attached, so repeated binds add at most
        // one logo.
        if (adLogoView != null && adLogoView.getParent() != null) {
            return;
        }
        // With no provider bitmap, no logo is added and adLogoView stays as it was.
        if (bitmap == null) {
            return;
        }
        FrameLayout adLogoLayout = new FrameLayout(activity);
        adLogoLayout.setBackgroundColor(0x1A000000);
        ImageView logo = new ImageView(activity);
        logo.setImageBitmap(bitmap);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        adLogoLayout.addView(logo, new FrameLayout.LayoutParams(-1, -1));

        // Caller-supplied params keep their other settings, but width and height are always
        // overwritten to 32 x 14 dp, and the caller's params object itself is changed.
        FrameLayout.LayoutParams adLogoParams = layoutParams;
        if (adLogoParams == null) {
            adLogoParams = new FrameLayout.LayoutParams(
                    AdapterViewSupport.dpToPx(activity, 32.0f),
                    AdapterViewSupport.dpToPx(activity, 14.0f)
            );
        }
        adLogoParams.width = AdapterViewSupport.dpToPx(activity, 32.0f);
        adLogoParams.height = AdapterViewSupport.dpToPx(activity, 14.0f);
        rootLayout.addView(adLogoLayout, adLogoParams);
        adLogoView = adLogoLayout;
    }

    @Override
    public void destroy() {
        // Only the first call proceeds; later or concurrent calls return at once.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        TTFeedAd ad = feedAd;
        // The fields are cleared before the provider calls, so the accessors already see the
        // session as released.
        feedAd = null;
        boundContainer = null;
        adLogoView = null;
        if (ad != null) {
            // A failure to detach a listener is swallowed so that ad.destroy still runs. An
            // exception from destroy itself propagates.
            try {
                ad.setDownloadListener(null);
            } catch (Exception ignored) {
            }
            try {
                ad.setVideoAdListener(null);
            } catch (Exception ignored) {
            }
            ad.destroy();
        }
    }

    @Override
    public boolean isValid() {
        // Only checks that destroy hasn't run. The expiration timestamp is not consulted here.
        return feedAd != null;
    }

    @Override
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    @Override
    public long getPrice() {
        return feedAd == null ? 0L : Utils.getCSJPrice(feedAd);
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        if (feedAd != null) {
            // The cent amount is widened to double unchanged and recorded for tracing before it is
            // sent.
            double price = highestLosingPrice;
            ProviderNoticeTrace.recordArguments("price", price);
            feedAd.win(price);
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        if (feedAd != null) {
            // Same conversion as sendWin. The provider receives the literal reason code shown
            // here, along with winBidder.
            double price = winningPrice;
            ProviderNoticeTrace.recordArguments(
                    "price", price, "lossReason", "102", "winBidder", winBidder
            );
            feedAd.loss(price, "102", winBidder);
        }
    }

}
