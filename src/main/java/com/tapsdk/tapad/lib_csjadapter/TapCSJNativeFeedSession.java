/*
 * Adapts a provider feed ad to the native feed session interface. The getters translate the ad's
 * title, images, sizes, compliance data and mode codes into adapter types. bind wires the host's
 * views, a logo overlay, and the interaction, download and video listeners, so provider callbacks
 * reach the current event sink. A destroyed flag guards pricing and win/loss notices and makes
 * destroy run the provider teardown at most once. Listeners read the sink field when each callback
 * fires, so setEventSink works whether it is called before or after bind.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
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
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TapCSJNativeFeedSession implements AdapterNativeFeedSession {
    private final TTFeedAd feedAd;
    /**
     * Starts at NONE and is never null, since setEventSink maps null to NONE; the listeners
     * dereference it directly.
     */
    private AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
    /**
     * Set only by destroy. isValid, getPrice and the notice methods consult it, while the plain
     * getters do not.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    public TapCSJNativeFeedSession(TTFeedAd feedAd) {
        this.feedAd = feedAd;
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(feedAd.getMediaExtraInfo());
    }

    @Override
    public String getIconUrl() {
        TTImage icon = feedAd.getIcon();
        return icon == null ? "" : icon.getImageUrl();
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        List<AdapterNativeImage> images = new ArrayList<>();
        // Each provider image becomes one adapter image carrying its URL, width and height, kept
        // in the provider's order; an ad without images gives an empty list. A new list is built
        // on every call.
        if (feedAd.getImageList() != null) {
            for (TTImage image : feedAd.getImageList()) {
                images.add(AdapterNativeImage.fromProviderUrl(image.getImageUrl(), image.getWidth(), image.getHeight()));
            }
        }
        return images;
    }

    @Override
    public String getTitle() {
        return feedAd.getTitle();
    }

    @Override
    public String getDescription() {
        return feedAd.getDescription();
    }

    @Override
    public String getApkSize() {
        // Returns the decimal string of the value getApkSizeBytes returns; for example, 1048576
        // becomes "1048576".
        return String.valueOf(feedAd.getAppSize());
    }

    @Override
    public long getApkSizeBytes() {
        return feedAd.getAppSize();
    }

    @Override
    public int getInteractionType() {
        // Provider code 4 maps to 1, and every other code maps to 0.
        return feedAd.getInteractionType() == 4
                ? 1
                : 0;
    }

    @Override
    public int getImageMode() {
        int imageMode = feedAd.getImageMode();
        // Provider codes 5 and 15 map to 2; any other code, such as 3, maps to 1.
        return imageMode == 5 || imageMode == 15
                ? 2
                : 1;
    }

    @Override
    public float getScore() {
        return feedAd.getAppScore();
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
        // A missing compliance record yields EMPTY instead of null. The final field is always an
        // empty string.
        return complianceInfo == null ? AdapterAppComplianceInfo.EMPTY : new AdapterAppComplianceInfo(complianceInfo.getAppName(),
                complianceInfo.getAppVersion(),
                complianceInfo.getDeveloperName(),
                complianceInfo.getPrivacyUrl(),
                complianceInfo.getFunctionDescUrl(),
                complianceInfo.getPermissionUrl(),
                "");
    }

    @Override
    public void bind(Activity activity, final AdapterNativeFeedBinding binding) {
        final FrameLayout container = binding.getContainer();
        List<View> interactionViews = binding.getClickViews();
        List<View> creativeViews = binding.getCreativeViews();
        // The host receives a fresh placeholder frame, while the provider registers against the
        // binding's own container.
        FrameLayout adPlaceholder = new FrameLayout(activity);
        binding.installProviderContainer(adPlaceholder);
        // The activity is handed to the ad before interaction registration below, so download
        // flows started from a click have it.
        feedAd.setActivityForDownloadApp(activity);

        FrameLayout logoContainer = new FrameLayout(activity);
        // Adds a translucent black background (alpha 0x1A) behind the stretched provider logo,
        // attached through the binding's overlay hook.
        logoContainer.setBackgroundColor(0x1A000000);
        ImageView csjLogoView = new ImageView(activity);
        csjLogoView.setImageBitmap(feedAd.getAdLogo());
        csjLogoView.setScaleType(ImageView.ScaleType.FIT_XY);

        logoContainer.addView(csjLogoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        binding.addOverlay(logoContainer);

        // Click views go in the third argument. Creative views go in the fourth argument when the
        // binding is double-window and in the fifth otherwise, and the unused slot gets an empty
        // list. Show events report the container, not the placeholder.
        feedAd.registerViewForInteraction(container, null, interactionViews, binding.isDoubleWindow() ? creativeViews : Collections.emptyList(), binding.isDoubleWindow() ? Collections.emptyList() : creativeViews, null, new TTNativeAd.AdInteractionListener() {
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
                eventSink.onShow(container);
            }
        });

        // The field listener is reused, so its one-shot flags persist across repeated bind calls.
        feedAd.setDownloadListener(downloadListener);

        feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            // Holds the last duration seen in progress updates. Completion reports that value, or
            // 0 if no update arrived.
            long duration = 0;

            @Override
            public void onVideoLoad(TTFeedAd ad) {
                eventSink.onVideoPrepared();
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                eventSink.onVideoFailure(errorCode, String.valueOf(extraCode));
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                eventSink.onVideoStart();
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                eventSink.onVideoPause();
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                eventSink.onVideoResume();
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                // For example, updates (1000, 15000) and then (15000, 15000) leave 15000 for
                // onVideoAdComplete.
                this.duration = duration;
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                eventSink.onVideoComplete(duration);
            }
        });
    }

    @Override
    public View getMediaView() {
        return feedAd.getAdView();
    }

    @Override
    public void destroy() {
        // compareAndSet ensures that repeated or concurrent destroy calls reach feedAd.destroy
        // only once.
        if (destroyed.compareAndSet(false, true)) {
            feedAd.destroy();
        }
    }

    @Override
    public boolean isValid() {
        // Validity depends only on destroy; ad expiration is not checked here.
        return !destroyed.get();
    }

    @Override
    public long getPrice() {
        return destroyed.get() ? 0L : Utils.getCSJPrice(feedAd);
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        if (!destroyed.get()) {
            ProviderNoticeTrace.recordArguments("price", (double) highestLosingPrice);
            feedAd.win((double) highestLosingPrice);
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        if (!destroyed.get()) {
            // Records the exact arguments passed to loss, including the fixed "102" reason string,
            // before notifying the provider.
            ProviderNoticeTrace.recordArguments("price", (double) winningPrice, "lossReason", "102", "winBidder", winBidder);
            feedAd.loss((double) winningPrice, "102", winBidder);
        }
    }

    /**
     * Created together with the session and attached in bind. Its flags make start fire once per
     * active stretch, and complete and installed fire once for the session's lifetime.
     */
    final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        final AtomicBoolean isDownloading = new AtomicBoolean(false);
        final AtomicBoolean hasFinished = new AtomicBoolean(false);
        final AtomicBoolean hasInstalled = new AtomicBoolean(false);

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Progress is forwarded only when totalBytes is positive. It is sent before the start
            // check, so on the first active callback progress precedes start.
            if (totalBytes > 0) {
                // The ad's own app size goes in the first slot, alongside the totals from the
                // callback.
                eventSink.onDownloadProgress(feedAd.getAppSize(), totalBytes, currBytes, appName, fileName);
            }

            if (isDownloading.compareAndSet(false, true)) {
                eventSink.onDownloadStart(feedAd.getAppSize(), appName, fileName);
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            // Clearing the flag lets the next active callback report a new start after a pause or
            // failure.
            isDownloading.set(false);
            eventSink.onDownloadPause(feedAd.getAppSize(), totalBytes, currBytes, appName, fileName);
        }

        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            isDownloading.set(false);
            eventSink.onDownloadFailure(feedAd.getAppSize(), totalBytes, currBytes, appName, fileName, -1, "");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (hasFinished.compareAndSet(false, true)) {
                eventSink.onDownloadComplete(feedAd.getAppSize(), totalBytes, appName, fileName);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (hasInstalled.compareAndSet(false, true)) {
                eventSink.onInstalled(feedAd.getAppSize(), appName, fileName);
            }
        }
    };

}
