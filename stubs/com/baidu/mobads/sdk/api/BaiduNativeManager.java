/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/** Loads self-rendered ads. */
public class BaiduNativeManager {

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNoAd(int code, String message, NativeResponse ad);

        void onNativeFail(int code, String message, NativeResponse ad);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    private final String adPlaceId;

    public BaiduNativeManager(Context context, String adPlaceId, boolean isCacheVideo, int timeoutMs) {
        this.adPlaceId = adPlaceId;
    }

    public void setCacheVideoOnlyWifi(boolean onlyWifi) {
    }

    /**
     * This stub ignores the parameters and, for any non-empty id, always answers with exactly one
     * image ad on the main thread. The real SDK requests ads from its servers and can answer a
     * valid id with no ad or with several.
     */
    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        StubSupport.MAIN.post(() -> {
            if (StubSupport.emptyId(adPlaceId)) {
                listener.onNoAd(3040001, "BD placement id is empty", null);
                return;
            }
            List<NativeResponse> ads = new ArrayList<>();
            ads.add(new Response());
            listener.onNativeLoad(ads);
        });
    }

    /** A stand-in self-rendered image ad. */
    static final class Response implements NativeResponse {
        private final StubSupport stub = new StubSupport("native");
        private final String requestId = UUID.randomUUID().toString();

        @Override
        public MaterialType getMaterialType() {
            return MaterialType.NORMAL;
        }

        /**
         * Fixed material in this stub. A real response carries the values of the ad its server
         * sent.
         */
        @Override
        public String getImageUrl() {
            return "stub://bd/image";
        }

        @Override
        public String getAdDataForKey(String key) {
            return "request_id".equals(key) ? requestId : null;
        }

        @Override
        public String getIconUrl() {
            return "stub://bd/icon";
        }

        @Override
        public String getTitle() {
            return "BD native title";
        }

        @Override
        public String getDesc() {
            return "BD native description";
        }

        @Override
        public long getAppSize() {
            return 0L;
        }

        @Override
        public int getMainPicWidth() {
            return 1280;
        }

        @Override
        public int getMainPicHeight() {
            return 720;
        }

        @Override
        public int getAdActionType() {
            return 1;
        }

        @Override
        public String getBrandName() {
            return "BD";
        }

        @Override
        public String getAppVersion() {
            return "";
        }

        @Override
        public String getPublisher() {
            return "";
        }

        @Override
        public String getAppPrivacyLink() {
            return "";
        }

        @Override
        public String getAppFunctionLink() {
            return "";
        }

        @Override
        public String getAppPermissionLink() {
            return "";
        }

        @Override
        public String getBaiduLogoUrl() {
            return "";
        }

        @Override
        public String getAdLogoUrl() {
            return "";
        }

        @Override
        public void setAdPrivacyListener(AdDownloadWindowListener listener) {
        }

        @Override
        public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                               AdInteractionListener listener) {
            for (List<View> views : List.of(clickViews, creativeViews)) {
                for (View view : views) {
                    view.setOnClickListener(v -> listener.onAdClick());
                }
            }
            StubSupport.whenShown(container, listener::onADExposed);
        }

        @Override
        public int getDownloadStatus() {
            return -1;
        }

        @Override
        public void stopNativeView(View view) {
        }

        @Override
        public void clearImpressionTaskWhenBack() {
        }

        @Override
        public boolean isAdAvailable(Context context) {
            return !stub.destroyed;
        }

        @Override
        public String getECPMLevel() {
            return stub.ecpmLevel();
        }

        @Override
        public void biddingSuccess(LinkedHashMap<String, Object> secondInfo, BiddingListener listener) {
            stub.win(secondInfo);
        }

        @Override
        public void biddingFail(LinkedHashMap<String, Object> winInfo, BiddingListener listener) {
            stub.loss(winInfo);
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public void unionLogoClick() {
        }
    }
}
