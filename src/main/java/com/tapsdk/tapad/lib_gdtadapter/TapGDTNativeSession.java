/*
 * The part every self-rendered GDT session shares: the ad's parts, its events, price and
 * notices. After destroy the ad is gone: price 0, empty metadata, invalid, no notices.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeCreativeSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Subclasses call bindViews. The listener set in the constructor reads eventSink and
 * boundContainer when each event fires, so an event before bind reports a null container, and one
 * before setEventSink goes to AdapterAdEventSink.NONE.
 */
abstract class TapGDTNativeSession implements AdapterNativeCreativeSession {

    /**
     * Nulled by destroy. Every reader copies it into a local once, so a destroy between the null
     * check and the call cannot cause a NullPointerException.
     */
    protected volatile NativeUnifiedADData ad;
    /**
     * Never null, because setEventSink maps null to NONE.
     */
    protected volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
    /** The container the ad is bound in; show reports it. */
    protected volatile NativeAdContainer boundContainer;

    TapGDTNativeSession(NativeUnifiedADData ad) {
        this.ad = ad;
        // The listener is set on construction, so the ad passed in must not be null.
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                eventSink.onShow(boundContainer);
            }

            @Override
            public void onADClicked() {
                eventSink.onClick(boundContainer);
            }

            @Override
            public void onADError(AdError error) {
                // GDT's error code and message go to the sink along with the bound container.
                eventSink.onRenderFailure(boundContainer, error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
            }
        });
    }

    /** Binds the views in the container to the ad; false once destroyed. */
    protected boolean bindViews(Context context, NativeAdContainer container, List<View> clickViews,
                                List<View> creativeViews) {
        NativeUnifiedADData current = ad;
        if (current == null) {
            return false;
        }
        // Recorded before bindAdToView, so an event fired during binding already reports this
        // container.
        boundContainer = container;
        current.bindAdToView(context, container, null, clickViews, creativeViews);
        return true;
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    @Override
    public Map<String, Object> getMetadata() {
        NativeUnifiedADData current = ad;
        // Returns an empty map after destroy; otherwise the provider's extra info mapped through
        // AdapterAdMetadata.fromProvider.
        return current == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(current.getExtraInfo());
    }

    @Override
    public String getIconUrl() {
        NativeUnifiedADData current = ad;
        return current == null ? "" : current.getIconUrl();
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        NativeUnifiedADData current = ad;
        // A single image built from the ad's image URL and picture size, or an empty list after
        // destroy.
        return current == null ? Collections.emptyList() : Collections.singletonList(AdapterNativeImage
                .fromProviderUrl(current.getImgUrl(), current.getPictureWidth(), current.getPictureHeight()));
    }

    @Override
    public String getTitle() {
        NativeUnifiedADData current = ad;
        return current == null ? "" : current.getTitle();
    }

    @Override
    public String getDescription() {
        NativeUnifiedADData current = ad;
        return current == null ? "" : current.getDesc();
    }

    @Override
    public long getApkSizeBytes() {
        // Always 0: no APK size is read from GDT.
        return 0L;
    }

    @Override
    public int getInteractionType() {
        NativeUnifiedADData current = ad;
        // 1 for an app ad, else 0, including after destroy.
        return current != null && current.isAppAd() ? 1 : 0;
    }

    @Override
    public int getImageMode() {
        NativeUnifiedADData current = ad;
        // 2 for a video pattern and 1 for anything else, so a destroyed session reports 1.
        return current != null && current.getAdPatternType() == NativeUnifiedADData.AD_PATTERN_VIDEO ? 2 : 1;
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        return AdapterAppComplianceInfo.EMPTY;
    }

    @Override
    public void destroy() {
        NativeUnifiedADData current = ad;
        // The field is cleared before the ad is destroyed, so readers see it gone at once; a
        // second destroy finds null and does nothing.
        ad = null;
        if (current != null) {
            current.destroy();
        }
    }

    @Override
    public boolean isValid() {
        NativeUnifiedADData current = ad;
        return current != null && current.isValid();
    }

    @Override
    public long getPrice() {
        NativeUnifiedADData current = ad;
        return current == null ? 0L : current.getECPM();
    }

    @Override
    public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
        NativeUnifiedADData current = ad;
        if (current != null) {
            // The win map from Utils.getWinMap passes through ProviderNoticeTrace.record, whose
            // result is what GDT receives. After destroy no notice is sent.
            current.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(highestLosingPrice, winningPrice)));
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder) {
        NativeUnifiedADData current = ad;
        if (current != null) {
            // Same pattern for a loss, carrying the winning price, the reason and the winner.
            current.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder)));
        }
    }

    @Override
    public void sendLoss(long winningPrice, String lossReason, String winBidder, String providerSource) {
        NativeUnifiedADData current = ad;
        if (current != null) {
            // This overload adds providerSource to the loss map.
            current.sendLossNotification(ProviderNoticeTrace.record(
                    Utils.getLossMap(winningPrice, lossReason, winBidder, providerSource)));
        }
    }
}
