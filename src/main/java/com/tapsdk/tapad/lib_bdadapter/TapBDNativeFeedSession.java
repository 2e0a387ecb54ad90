/*
 * Wraps one Baidu NativeResponse as a feed session. The getters expose its title, images, app info
 * and price, getMediaView builds a Baidu video view, and bind registers the host views for clicks,
 * exposure and download status. Every event goes to the current event sink, which defaults to a
 * no-op sink. destroy() only drops the response; afterwards the getters return empty values, and
 * later download-status changes are ignored.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.INativeVideoListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.lib_bdadapter.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One Baidu native feed creative. Dirichlet owns the media slot; Baidu drives the media inside.
 */
public final class TapBDNativeFeedSession implements AdapterNativeFeedSession {
    /**
     * Null after destroy(); every method checks it before use.
     */
    private NativeResponse ad;
    /**
     * Held weakly so the session does not keep the context alive; getMediaView returns null once
     * the context has been collected.
     */
    private final WeakReference<Context> conRef;
    /**
     * Starts as NONE so events fired before setEventSink have a receiver.
     */
    private AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapBDNativeFeedSession(NativeResponse ad, Context context) {
        this.ad = ad;
        this.conRef = new WeakReference<>(context);
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        // A null sink is replaced by NONE, so the callbacks never need a null check.
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public Map<String, Object> getMetadata() {
        if (ad == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> baidu = new HashMap<>();
        // Only the request id is passed on as provider metadata.
        baidu.put("request_id", ad.getAdDataForKey("request_id"));
        return AdapterAdMetadata.fromProvider(baidu);
    }

    /**
     * Baidu action type 2 is reported as download; any other type, or a destroyed ad, is reported
     * as 0.
     */
    @Override
    public int getInteractionType() {
        // 1 = download, 0 = other
        return ad != null && ad.getAdActionType() == 2
                ? 1
                : 0;
    }

    @Override
    public String getIconUrl() {
        return ad != null ? ad.getIconUrl() : "";
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        // Holds the single main image, or is empty after destroy().
        List<AdapterNativeImage> images = new ArrayList<>();
        if (ad != null) {
            images.add(AdapterNativeImage.fromProviderUrl(
                    ad.getImageUrl(), ad.getMainPicWidth(), ad.getMainPicHeight()
            ));
        }
        return images;
    }

    @Override
    public String getTitle() {
        return ad != null ? ad.getTitle() : "";
    }

    @Override
    public String getDescription() {
        return ad != null ? ad.getDesc() : "";
    }

    @Override
    public long getApkSizeBytes() {
        // The byte count comes straight from Baidu, while the formatted size string below is
        // always empty and the score is always 0.
        return ad == null ? 0L : ad.getAppSize();
    }

    @Override
    public String getApkSize() {
        return "";
    }

    @Override
    public float getScore() {
        return 0;
    }

    /**
     * Anything that is not video, including a destroyed ad, counts as a large image.
     */
    @Override
    public int getImageMode() {
        // 2 = video, 1 = large image
        return ad != null && ad.getMaterialType() == NativeResponse.MaterialType.VIDEO
                ? 2
                : 1;
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        // Seven Baidu fields, with the ad logo URL last; EMPTY after destroy().
        return ad == null ? AdapterAppComplianceInfo.EMPTY : new AdapterAppComplianceInfo(
                ad.getBrandName(), ad.getAppVersion(), ad.getPublisher(), ad.getAppPrivacyLink(),
                ad.getAppFunctionLink(), ad.getAppPermissionLink(), ad.getAdLogoUrl()
        );
    }

    @Override
    public View getMediaView() {
        // Builds a new view on each call and returns null once the context is gone.
        Context con = conRef.get();
        if (con == null) return null;
        XNativeView container = new XNativeView(con);
        container.setShowProgress(true);

        // 设置进度条样式
        // 进度条前景色、背景色
        // 防止进度条不显示，需要保证前景色和背景色不一样
        container.setProgressBarColor(Color.GRAY);
        container.setProgressBackgroundColor(Color.BLACK);
        container.setProgressHeightInDp(1);

        // The view starts muted, with the download frame enabled, and is rendered before it is
        // returned.
        container.setNativeItem(ad);
        container.setUseDownloadFrame(true);
        container.setVideoMute(true);
        container.setNativeVideoListener(new INativeVideoListener() {
            @Override
            public void onRenderingStart() {
                eventSink.onVideoStart();
            }

            @Override
            public void onPause() {
                eventSink.onVideoPause();
            }

            @Override
            public void onResume() {
                eventSink.onVideoResume();
            }

            @Override
            public void onCompletion() {
                // Reports a duration of 0 if the session was destroyed before completion.
                eventSink.onVideoComplete(ad == null ? 0 : ad.getDuration());
            }

            @Override
            public void onError() {
                // This callback carries no error detail, so code 0 and a fixed message are sent.
                eventSink.onVideoFailure(0, "native video error");
            }
        });
        container.render();
        return container;
    }

    @Override
    public synchronized void bind(Activity activity, AdapterNativeFeedBinding carrier) {
        // The views are read from the carrier first; nothing is registered if the ad was destroyed
        // or the carrier has no container.
        final FrameLayout container = carrier.getContainer();
        List<View> clickViews = carrier.getClickViews();
        List<View> creative = carrier.getCreativeViews();
        if (ad == null || container == null) return;
        // The carrier receives a fresh FrameLayout as its provider container, while the Baidu
        // registration below uses the carrier's own container.
        carrier.installProviderContainer(new FrameLayout(activity));
        ad.registerViewForInteraction(container, clickViews, creative, new NativeResponse.AdInteractionListener() {
            // Kept per registration: downloadStart makes onDownloadStart fire once per run of
            // progress statuses, and curBytes keeps the last progress value for pause and failure
            // reports.
            final AtomicBoolean downloadStart = new AtomicBoolean(false);
            long curBytes;
            @Override
            public void onAdClick() {
                eventSink.onClick(null);
            }

            @Override
            public void onADExposed() {
                eventSink.onShow(container);
            }

            @Override
            public void onADStatusChanged() {
                // 0-100 下载进度，101 下载完成，102 暂停，103 安装完成，104 下载失败
                // A status change after destroy() finds no ad and is dropped.
                if (ad == null) return;
                int downloadStatus = ad.getDownloadStatus();
                if (downloadStatus >= 0 && downloadStatus <= 100) {
                    // CAS 去重
                    if (downloadStart.compareAndSet(false, true)) {
                        eventSink.onDownloadStart(ad.getAppSize(), ad.getBrandName(), "");
                    }
                    // Dividing first drops the remainder. A 5,000,050-byte app at 40 gives 50,000
                    // * 40 = 2,000,000 bytes.
                    curBytes = ad.getAppSize() / 100 * downloadStatus;
                    eventSink.onDownloadProgress(ad.getAppSize(), ad.getAppSize(), curBytes, ad.getBrandName(), "");
                } else {
                    // 重置状态
                    downloadStart.set(false);
                    // Clearing the flag lets a resumed or restarted download send onDownloadStart
                    // again; statuses below 0 or above 104 only clear it.
                    if (downloadStatus == 101) {
                        eventSink.onDownloadComplete(ad.getAppSize(), ad.getAppSize(), ad.getBrandName(), "");
                    }
                    if (downloadStatus == 102) {
                        // Pause and failure report the bytes from the last progress status, not a
                        // fresh value.
                        eventSink.onDownloadPause(ad.getAppSize(), ad.getAppSize(), curBytes, ad.getBrandName(), "");
                    }
                    if (downloadStatus == 103) {
                        eventSink.onInstalled(ad.getAppSize(), ad.getBrandName(), "");
                    }
                    if (downloadStatus == 104) {
                        eventSink.onDownloadFailure(ad.getAppSize(), ad.getAppSize(), curBytes, ad.getBrandName(), "", 0, "");
                    }
                }
            }

            // Union click, reward and exposure-failure callbacks are ignored.
            @Override
            public void onAdUnionClick() {

            }

            @Override
            public void adActRewardSuccess() {

            }

            @Override
            public void onADExposureFailed(int i) {

            }

            @Override
            public void adActReward(int i) {

            }
        });
    }

    @Override
    public void destroy() {
        // Drops only the reference; afterwards the getters return defaults and isValid() is false.
        ad = null;
    }

    @Override
    public boolean isValid() {
        return ad != null;
    }

    @Override
    public long getPrice() {
        if (ad == null) return 0;
        try {
            // A null or non-numeric ECPM level throws NumberFormatException and yields price 0,
            // while "120" yields 120.
            return Long.parseLong(ad.getECPMLevel());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Utils builds the win and loss info from the prices; both calls do nothing after destroy().
     */
    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        // The winner's name is not forwarded on a win.
        if (ad != null) ad.biddingSuccess(Utils.getSecondInfo(highestLosingPrice, winningPrice), null);
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        if (ad != null) ad.biddingFail(Utils.getWinInfo(winningPrice, lossReason, winBidder), null);
    }
}
