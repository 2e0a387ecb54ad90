/*
 * Wraps an already loaded provider splash ad as a host splash session. The constructor attaches
 * show, click, close and download listeners, and each listener forwards its event to whatever
 * event sink is current at that moment. The host then calls show, pricing and win or loss notices
 * on the session. destroy only drops the ad reference, after which isValid is false and every
 * method that needs the ad does nothing or returns an empty default.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterHostedSplashSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapCSJSplashSession implements AdapterHostedSplashSession {

  /**
   * The value is 30 * 60 * 1000 = 1,800,000 ms, so a session built at time T expires at T + 30
   * minutes no matter when it is shown.
   */
  private static final long DEFAULT_EXPIRATION_MILLIS = 30 * 60 * 1000L;
  private final long expirationTimestamp = System.currentTimeMillis() + DEFAULT_EXPIRATION_MILLIS;
  /**
   * The sink starts as NONE, and setEventSink maps null back to NONE, so the listeners call it
   * without null checks. It is volatile so that provider callbacks see a sink that was set from
   * another thread.
   */
  private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
  /**
   * This field is not final because destroy clears it, so each method copies it to a local first
   * and the null check and the use see the same reference.
   */
  private CSJSplashAd ad;

  TapCSJSplashSession(CSJSplashAd ad) {
    this.ad = ad;
    // Listeners are bound here, before any sink has been set, so events that arrive early go to
    // NONE.
    bindEvents(ad);
  }

  @Override
  public void setEventSink(AdapterAdEventSink eventSink) {
    this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
  }

  private void bindEvents(CSJSplashAd ad) {
    ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
      @Override
      public void onSplashAdShow(CSJSplashAd ad) {
        eventSink.onShow(null);
      }

      @Override
      public void onSplashAdClick(CSJSplashAd ad) {
        eventSink.onClick(null);
      }

      @Override
      public void onSplashAdClose(CSJSplashAd ad, int closeType) {
        eventSink.onClose();
      }
    });

    ad.setDownloadListener(new TTAppDownloadListener() {
      // These per-listener flags make start, finish and install each report once. Pause or failure
      // resets downloading, so a download that resumes reports a new start.
      private final AtomicBoolean downloading = new AtomicBoolean(false);
      private final AtomicBoolean finished = new AtomicBoolean(false);
      private final AtomicBoolean installed = new AtomicBoolean(false);

      @Override
      public void onIdle() {
      }

      @Override
      public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // onDownloadActive fires repeatedly as progress arrives, and compareAndSet turns only the
        // first call after a pause, a failure or the initial idle state into a start event.
        if (downloading.compareAndSet(false, true)) {
          eventSink.onDownloadStart(totalBytes, appName, fileName);
        }
      }

      @Override
      public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        downloading.set(false);
        eventSink.onDownloadPause(totalBytes, totalBytes, currBytes, appName, fileName);
      }

      @Override
      public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        downloading.set(false);
        eventSink.onDownloadFailure(totalBytes, totalBytes, currBytes, appName, fileName, -1, "");
      }

      @Override
      public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        // finished and installed are never reset, so a repeated finish or install callback for
        // this ad is not forwarded.
        if (finished.compareAndSet(false, true)) {
          eventSink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
        }
      }

      @Override
      public void onInstalled(String fileName, String appName) {
        if (installed.compareAndSet(false, true)) {
          eventSink.onInstalled(0L, appName, fileName);
        }
      }
    });
  }

  @Override
  public void show(ViewGroup container) {
    CSJSplashAd ad = this.ad;
    if (ad != null) {
      ad.showSplashView(container);
    }
  }

  @Override
  public long getExpirationTimestamp() {
    return expirationTimestamp;
  }

  @Override
  public void destroy() {
    // Only the reference is dropped, and nothing is sent to the provider ad object here.
    this.ad = null;
  }

  @Override
  public boolean isValid() {
    return ad != null;
  }

  @Override
  public long getPrice() {
    CSJSplashAd ad = this.ad;
    if (ad == null) {
      // A destroyed session reports a price of 0.
      return 0;
    }
    return Utils.getCSJPrice(ad);
  }

  @Override
  public Map<String, Object> getMetadata() {
    CSJSplashAd ad = this.ad;
    if (ad == null) {
      return Collections.emptyMap();
    }
    return AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
  }

  @Override
  public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
    CSJSplashAd ad = this.ad;
    if (ad != null) {
      // The price is converted to double and recorded for tracing before the same value is sent to
      // the provider.
      ProviderNoticeTrace.recordArguments("price", (double) highestLosingPrice);
      ad.win((double) highestLosingPrice);
    }
  }

  @Override
  public void sendLoss(long winningPrice, String lossReason, String winBidder) {
    CSJSplashAd ad = this.ad;
    if (ad != null) {
      ProviderNoticeTrace.recordArguments("price", (double) winningPrice, "lossReason", "102", "winBidder", winBidder);
      ad.loss((double) winningPrice, "102", winBidder);
    }
  }
}
