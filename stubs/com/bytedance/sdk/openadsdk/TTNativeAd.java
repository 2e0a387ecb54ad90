/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public interface TTNativeAd extends TTClientBidding {

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    Map<String, Object> getMediaExtraInfo();

    TTImage getIcon();

    List<TTImage> getImageList();

    String getTitle();

    String getDescription();

    int getAppSize();

    int getAppScore();

    /** 4 = download. */
    int getInteractionType();

    /** 5 and 15 = video. */
    int getImageMode();

    ComplianceInfo getComplianceInfo();

    View getAdView();

    Bitmap getAdLogo();

    TTImage getVideoCoverImage();

    void setActivityForDownloadApp(Activity activity);

    void registerViewForInteraction(ViewGroup container, List<View> imageViews, List<View> clickViews,
                                    List<View> creativeViews, List<View> directDownloadViews,
                                    View dislikeView, AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void destroy();
}
