/*
 * Loads a Baidu rewarded video for the mediation layer. After checking that the SDK is initialized
 * and the context is an Activity, self-rendered requests go to TapBDNativeLoader with fullscreen
 * native sessions. Other requests create a RewardVideoAd whose listener turns a successful load
 * into one TapBDRewardSession. Playback, click, close, skip and reward callbacks go to that
 * session's event sink, and are dropped before a session exists.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoader;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** 百度激励视频加载器，自渲染请求交给原生加载流程。 */
public final class TapBDRewardedAdLoader implements AdapterRewardLoader {

  @Override
  public void load(
      Context context,
      AdapterRewardLoadRequest request,
      AdapterLoadCallback<AdapterRewardSession> callback) {
    // Both precondition failures use code 9999 and return before any Baidu object is created.
    if (!TapBDManagerHolder.initSuccess.get()) {
      callback.onFailure(9999, "请初始化SDK");
      return;
    }
    if (!(context instanceof Activity)) {
      callback.onFailure(9999, "context必须是Activity");
      return;
    }
    if (request.isSelfRendered()) {
      TapBDNativeLoader.load(
          context,
          request.getCommon(),
          request.getAcceptedImageWidthPx(),
          request.getAcceptedImageHeightPx(),
          0L,
          TapBDNativeFullscreenSession::new,
          callback);
      return;
    }
    // The listener is built before the ad object exists, so these holders let it read the ad and
    // the delivered session once they are set.
    AtomicReference<RewardVideoAd> provider = new AtomicReference<>();
    AtomicReference<TapBDRewardSession> accepted = new AtomicReference<>();
    RewardVideoAd.RewardVideoAdListener listener =
        new RewardVideoAd.RewardVideoAdListener() {
          // Events that arrive before a session is accepted go to NONE and are dropped.
          private AdapterAdEventSink sink() {
            TapBDRewardSession session = accepted.get();
            return session == null ? AdapterAdEventSink.NONE : session.eventSink();
          }

          @Override
          public void onVideoDownloadSuccess() {
          }

          @Override
          public void onVideoDownloadFailed() {
          }

          @Override
          public void playCompletion() {
            // Completion is reported with duration 0.
            sink().onVideoComplete(0L);
          }

          @Override
          public void onAdShow() {
            sink().onShow(null);
          }

          @Override
          public void onAdClick() {
            sink().onClick(null);
          }

          @Override
          public void onAdClose(float progress) {
            sink().onClose();
          }

          @Override
          public void onAdSkip(float progress) {
            sink().onSkip();
          }

          @Override
          public void onAdLoaded() {
            RewardVideoAd loaded = provider.get();
            if (loaded == null) {
              callback.onFailure(-1, "百度激励视频广告对象为空");
              return;
            }
            TapBDRewardSession session = new TapBDRewardSession(loaded);
            // compareAndSet delivers at most one session, even if Baidu reports a load more than
            // once.
            if (accepted.compareAndSet(null, session)) {
              callback.onSuccess(Collections.singletonList(session));
            }
          }

          @Override
          public void onAdFailed(String reason) {
            String message = reason == null ? "百度激励视频广告加载失败" : reason;
            // After a session was delivered, a failure goes to it as a render failure, so the
            // load callback never fires twice.
            TapBDRewardSession session = accepted.get();
            if (session != null) {
              session.eventSink().onRenderFailure(null, -1, message);
              return;
            }
            callback.onFailure(-1, message);
          }

          @Override
          public void onRewardVerify(boolean success, Map<String, Object> info) {
            // Amount and name come from the request, not from Baidu's info map; Baidu's success
            // flag is passed through.
            sink().onRewardVerify(
                success,
                request.getRewardAmount(),
                request.getRewardName(),
                0,
                "");
          }
        };
    RewardVideoAd rewardVideoAd =
        new RewardVideoAd(context, request.getCommon().getPlacementId(), listener);
    // Set before load so onAdLoaded can find the ad object.
    provider.set(rewardVideoAd);
    rewardVideoAd.setShowDialogOnSkip(false);
    // An empty user id or extra info is not passed to Baidu.
    if (!request.getUserId().isEmpty()) {
      rewardVideoAd.setUserId(request.getUserId());
    }
    if (!request.getRewardExtra().isEmpty()) {
      rewardVideoAd.setExtraInfo(request.getRewardExtra());
    }
    rewardVideoAd.load();
  }
}
