/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.List;

/** One self-rendered ad: its parts, and the binding of the app's views to it. */
public interface NativeResponse {

    enum MaterialType {
        NORMAL,
        VIDEO
    }

    interface AdInteractionListener {
        void onADExposed();

        void onAdClick();

        void onAdUnionClick();

        void adActReward(int reward);

        void adActRewardSuccess();

        void onADExposureFailed(int code);

        void onADStatusChanged();
    }

    interface AdDownloadWindowListener {
        void adDownloadWindowShow();

        void adDownloadWindowClose();

        void onADFunctionClick();

        void onADPermissionShow();

        void onADPermissionClose();

        void onADPrivacyClick();
    }

    MaterialType getMaterialType();

    String getImageUrl();

    String getAdDataForKey(String key);

    String getIconUrl();

    String getTitle();

    String getDesc();

    long getAppSize();

    int getMainPicWidth();

    int getMainPicHeight();

    /** 2 = download. */
    int getAdActionType();

    String getBrandName();

    String getAppVersion();

    String getPublisher();

    String getAppPrivacyLink();

    String getAppFunctionLink();

    String getAppPermissionLink();

    String getBaiduLogoUrl();

    String getAdLogoUrl();

    void setAdPrivacyListener(AdDownloadWindowListener listener);

    /** Clicks on clickViews and creativeViews are the ad's; exposure once the container shows. */
    void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    int getDownloadStatus();

    void stopNativeView(View view);

    void clearImpressionTaskWhenBack();

    boolean isAdAvailable(Context context);

    String getECPMLevel();

    void biddingSuccess(LinkedHashMap<String, Object> secondInfo, BiddingListener listener);

    void biddingFail(LinkedHashMap<String, Object> winInfo, BiddingListener listener);

    /** Seconds. */
    int getDuration();

    void unionLogoClick();
}
