/*
 * Builds a provider banner view for one request and exposes it as a host banner session. The
 * listener passed at construction reports the load result to the callback once, and it forwards
 * exposure, click and close to the event sink once one is set. load must be called after
 * construction to start the request through GDTLoadInvocation. Price, metadata, validity and win
 * or loss notices all go through the banner view.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapGDTBannerSession implements AdapterBannerSession {
  private final UnifiedBannerView bannerView;
  /**
   * Whichever of onNoAD or onADReceive arrives first reports its result, and later ones are
   * ignored, so the host never receives both a success and a failure.
   */
  private final AtomicBoolean loadFinished = new AtomicBoolean(false);
  /**
   * The sink is null until the host sets one, and setEventSink stores null as given. Each listener
   * therefore reads it into a local once and skips the event when it is null.
   */
  private volatile AdapterAdEventSink eventSink;

  TapGDTBannerSession(
      Activity activity,
      AdapterLoadRequest request,
      AdapterLoadCallback<AdapterBannerSession> callback
  ) {
    this.bannerView = new UnifiedBannerView(
        activity,
        request.getPlacementId(),
        new UnifiedBannerADListener() {
          @Override
          public void onNoAD(AdError error) {
            if (loadFinished.compareAndSet(false, true)) {
              callback.onFailure(error.getErrorCode(), error.getErrorMsg());
            }
          }

          @Override
          public void onADReceive() {
            if (loadFinished.compareAndSet(false, true)) {
              // A successful load always reports a list holding exactly one session, this one.
              callback.onSuccess(Collections.singletonList(TapGDTBannerSession.this));
            }
          }

          @Override
          public void onADExposure() {
            AdapterAdEventSink eventSink = TapGDTBannerSession.this.eventSink;
            if (eventSink != null) {
              eventSink.onShow(bannerView);
            }
          }

          @Override
          public void onADClosed() {
            AdapterAdEventSink eventSink = TapGDTBannerSession.this.eventSink;
            if (eventSink != null) {
              eventSink.onClose();
            }
          }

          @Override
          public void onADClicked() {
            AdapterAdEventSink eventSink = TapGDTBannerSession.this.eventSink;
            if (eventSink != null) {
              eventSink.onClick(bannerView);
            }
          }

          @Override
          public void onADLeftApplication() {
          }
        }
    );

    // Width <= 0 gives the full parent width and wrapped height, whatever the height is. A
    // positive width with height <= 0 gives that fixed width and wrapped height. Both positive
    // gives a fixed size. For example, 720 x 0 produces a view 720 px wide with wrapped height.
    int width = request.getAcceptedWidthPx();
    int height = request.getAcceptedHeightPx();
    if (width <= 0) {
      bannerView.setLayoutParams(new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
      ));
    } else if (height <= 0) {
      bannerView.setLayoutParams(new FrameLayout.LayoutParams(
          width,
          ViewGroup.LayoutParams.WRAP_CONTENT
      ));
    } else {
      bannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }
    bannerView.setRefresh(0);
  }

  /**
   * The result still arrives through the callback that the listener captured in the constructor.
   * If the host hook returns a no-fill response, its loss map is sent through this view's
   * sendLossNotification.
   */
  void load(AdapterLoadCallback<AdapterBannerSession> callback) {
    GDTLoadInvocation.run(
        callback,
        bannerView::loadAD,
        bannerView::sendLossNotification
    );
  }

  @Override
  public void setEventSink(AdapterAdEventSink eventSink) {
    this.eventSink = eventSink;
  }

  @Override
  public View getView() {
    return bannerView;
  }

  @Override
  public void destroy() {
    bannerView.destroy();
  }

  @Override
  public boolean isValid() {
    return bannerView.isValid();
  }

  @Override
  public long getPrice() {
    return bannerView.getECPM();
  }

  @Override
  public Map<String, Object> getMetadata() {
    return AdapterAdMetadata.fromProvider(bannerView.getExtraInfo());
  }

  @Override
  public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
    // Utils.getWinMap packs both prices into a map, which is recorded for tracing before it is
    // sent to the view.
    bannerView.sendWinNotification(ProviderNoticeTrace.record(Utils.getWinMap(highestLosingPrice, winningPrice)));
  }

  @Override
  public void sendLoss(long winningPrice, String lossReason, String winBidder) {
    bannerView.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder)));
  }

  @Override
  public void sendLoss(long winningPrice, String lossReason, String winBidder, String providerSource) {
    // This overload passes providerSource through to getLossMap and otherwise behaves like the
    // three-argument sendLoss.
    bannerView.sendLossNotification(ProviderNoticeTrace.record(Utils.getLossMap(winningPrice, lossReason, winBidder, providerSource)));
  }
}
