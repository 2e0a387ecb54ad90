/*
 * Declares the ad API the app calls. Load calls hand one ad, or a list for feeds, to a listener
 * typed for that format, and preLoad fills the pool. Auto calls show ads into a container or an
 * Activity and report show, click and close. Every listener inherits onError from CommonListener,
 * so a failure reaches each of them in the same way.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;

import java.util.List;

/**
 * How the app loads ads. Every listener is called on the main thread.
 */
public interface DirichletAdNative {

    /**
     * The shared failure path, a code and a message, which every listener below inherits.
     */
    interface CommonListener {
        void onError(int code, String message);
    }

    interface BannerAdListener extends CommonListener {
        void onBannerAdLoad(DirichletBannerAd ad);
    }

    interface NativeExpressAdListener extends CommonListener {
        void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads);
    }

    interface InterstitialAdListener extends CommonListener {
        void onInterstitialAdLoad(DirichletInterstitialAd ad);
    }

    interface NativeFeedAdListener extends CommonListener {
        void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads);
    }

    interface RewardVideoAdListener extends CommonListener {
        void onRewardVideoAdLoad(DirichletRewardVideoAd ad);
    }

    interface SplashAdListener extends CommonListener {
        void onSplashAdLoad(DirichletSplashAd ad);
    }

    /** Shown, clicked and closed ads of the auto calls. */
    interface AutoAdListener extends CommonListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    interface BannerAutoAdListener extends AutoAdListener {
    }

    interface InterstitialAutoAdListener extends AutoAdListener {
    }

    interface SplashAutoAdListener extends AutoAdListener {
    }

    interface RewardVideoAutoAdListener extends AutoAdListener {
        /**
         * Carries the reward outcome with its amount and name, plus a code and message for the
         * verification.
         */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);
    }

    /**
     * Each load call reports through a listener typed for its format; feed loads return lists
     * because a request's adCount may ask for several ads.
     */
    void loadBannerAd(DirichletAdRequest request, BannerAdListener listener);

    void loadExpressFeedAd(DirichletAdRequest request, NativeExpressAdListener listener);

    void loadInterstitialAd(DirichletAdRequest request, InterstitialAdListener listener);

    void loadNativeFeedAd(DirichletAdRequest request, NativeFeedAdListener listener);

    void loadRewardVideoAd(DirichletAdRequest request, RewardVideoAdListener listener);

    void loadSplashAd(DirichletAdRequest request, SplashAdListener listener);

    /** loadType 3 preloads a reward video into the pool. */
    void preLoad(DirichletAdRequest request, int loadType);

    /**
     * Auto banners and splashes render into the given container; interstitials and reward videos
     * show in the given Activity.
     */
    void showBannerAutoAd(DirichletAdRequest request, ViewGroup container, BannerAutoAdListener listener);

    void showInterstitialAutoAd(DirichletAdRequest request, Activity activity, InterstitialAutoAdListener listener);

    void showRewardVideoAutoAd(DirichletAdRequest request, Activity activity, RewardVideoAutoAdListener listener);

    void showSplashAutoAd(DirichletAdRequest request, ViewGroup container, SplashAutoAdListener listener);
}
