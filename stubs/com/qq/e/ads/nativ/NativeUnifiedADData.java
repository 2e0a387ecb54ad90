/*
 * Stand-in for the GDT (Tencent Youlianghui) ad SDK, written for this project from its callers.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;
import java.util.Map;

/** One self-rendered ad: its parts, and the binding of the app's views to it. */
public interface NativeUnifiedADData {

    /** 2 = video. */
    int AD_PATTERN_VIDEO = 2;

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getPictureWidth();

    int getPictureHeight();

    int getAdPatternType();

    boolean isAppAd();

    int getECPM();

    Map<String, Object> getExtraInfo();

    boolean isValid();

    void destroy();

    /** Clicks on clickViews and creativeViews are the ad's; the container must hold them. */
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                      List<View> clickViews, List<View> creativeViews);

    void setNativeAdEventListener(NativeADEventListener listener);

    void sendWinNotification(Map<String, Object> params);

    void sendLossNotification(Map<String, Object> params);
}
