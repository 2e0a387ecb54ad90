/*
 * Loads provider express feed ads and wraps each returned view as a feed session. load fails at
 * once when the provider init flag is not set. Otherwise each call creates its own LoadAttempt,
 * which owns a provider loader, a one-shot result flag and a map from ad view to session. The
 * single provider listener reports the batch result once, then sends each view's render, exposure,
 * click and close events to the matching session through that map.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TapGDTExpressFeedAdLoader implements AdapterExpressFeedLoader {
  @Override
  public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterExpressFeedSession> callback) {
    // This reads a shared flag from TapGDTManagerHolder. When the flag is not set, the request
    // fails with code 9999 and no loader is created.
    if (!TapGDTManagerHolder.initSuccess.get()) {
      callback.onFailure(9999, "gdt sdk not init");
      return;
    }
    new LoadAttempt(context, request, callback).start();
  }

  /**
   * Each load call gets its own instance, so the result flag and the view map never mix views from
   * different requests.
   */
  private static final class LoadAttempt {
    private final AtomicBoolean loadFinished = new AtomicBoolean(false);
    /**
     * Views are the keys because every provider callback after the load identifies its ad only by
     * view. Entries are written in onADLoaded and removed through each session's removal callback.
     */
    private final ConcurrentHashMap<NativeExpressADView, TapGDTExpressFeedSession> sessions = new ConcurrentHashMap<>();
    private final AdapterLoadCallback<AdapterExpressFeedSession> callback;
    private final NativeExpressAD nativeExpressAd;
    private final int adCount;

    LoadAttempt(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterExpressFeedSession> callback) {
      this.callback = callback;
      this.adCount = request.getAdCount();
      // Pixel sizes are converted to dp and truncated by the int cast, so a width under 1 dp
      // becomes 0. Only an exact 0 is replaced, with WRAP_CONTENT for height and MATCH_PARENT for
      // width. Negative values pass through unchanged.
      int expressWidthDp = (int) AdapterViewSupport.pxToDp(context, request.getAcceptedWidthPx());
      int expressHeightDp = (int) AdapterViewSupport.pxToDp(context, request.getAcceptedHeightPx());
      if (expressHeightDp == 0) {
        expressHeightDp = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
      if (expressWidthDp == 0) {
        expressWidthDp = ViewGroup.LayoutParams.MATCH_PARENT;
      }
      this.nativeExpressAd = new NativeExpressAD(
          context,
          new ADSize(expressWidthDp, expressHeightDp),
          request.getPlacementId(),
          new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adViewList) {
              // If a second batch arrives for the same attempt, it is dropped.
              if (!loadFinished.compareAndSet(false, true)) {
                return;
              }
              List<AdapterExpressFeedSession> sessionList = new ArrayList<>();
              // A null list and null entries are skipped, so success can report an empty list.
              if (adViewList != null) {
                for (NativeExpressADView view : adViewList) {
                  if (view == null) {
                    continue;
                  }
                  TapGDTExpressFeedSession session = new TapGDTExpressFeedSession(
                      nativeExpressAd,
                      view,
                      () -> sessions.remove(view)
                  );
                  // Each session is registered in the map before onSuccess, so the host only ever
                  // receives sessions whose view events can already be routed.
                  sessions.put(view, session);
                  sessionList.add(session);
                }
              }
              callback.onSuccess(sessionList);
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
              // Events for views not in the map, whether removed or never registered, are ignored
              // by this handler and the ones below.
              TapGDTExpressFeedSession session = sessions.get(view);
              if (session != null) {
                session.onRenderFailure();
              }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
              TapGDTExpressFeedSession session = sessions.get(view);
              if (session != null) {
                session.onRenderSuccess();
              }
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
              TapGDTExpressFeedSession session = sessions.get(view);
              if (session != null) {
                session.onShow();
              }
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
              TapGDTExpressFeedSession session = sessions.get(view);
              if (session != null) {
                session.onClick();
              }
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
              TapGDTExpressFeedSession session = sessions.get(view);
              if (session != null) {
                session.onClose();
              }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
            }

            @Override
            public void onNoAD(AdError error) {
              // onNoAD before any result fails the load. After a batch has been delivered, the
              // callback has already been used, so the error is only logged under the TapADN tag.
              if (loadFinished.compareAndSet(false, true)) {
                callback.onFailure(error.getErrorCode(), error.getErrorMsg());
              } else {
                Log.i("TapADN", "广告渲染失败，失败原因" + error.getErrorCode() + "," + error.getErrorMsg());
              }
            }
          }
      );
    }

    void start() {
      // loadAD is asked for the requested count. The no-fill loss map, if the host supplies one,
      // goes to this loader's sendLossNotification.
      GDTLoadInvocation.run(
          callback,
          () -> nativeExpressAd.loadAD(adCount),
          nativeExpressAd::sendLossNotification
      );
    }
  }
}
