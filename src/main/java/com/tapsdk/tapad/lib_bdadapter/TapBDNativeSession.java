/*
 * Wraps one Baidu NativeResponse as a self-rendered creative session. The getters expose its text,
 * image, price and compliance fields, turning nulls into empty strings or zero. bindNative
 * attaches the ad to a container and registers its click and download views. Callbacks from the
 * Baidu video, interaction and download-window listeners are moved onto the main thread by onMain,
 * where they update shared playback flags and forward events to the current event sink. Callers
 * bind once before updating views; destroy runs only once, silences the sink and tears everything
 * down on the main thread.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.INativeVideoListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeClickSource;
import com.tapsdk.tapad.group.adapter.AdapterNativeCreativeSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.lib_bdadapter.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** 百度自渲染广告会话基类。 */
abstract class TapBDNativeSession implements AdapterNativeCreativeSession {
  /**
   * Set once by destroy; later callbacks, setters and posted actions check it and skip their work.
   */
  private final AtomicBoolean released = new AtomicBoolean();
  /**
   * Held weakly and read only by isValid, which fails once the context is gone; destroy clears it.
   */
  private final WeakReference<Context> context;
  /**
   * Volatile so that destroy nulling it on the main thread is seen by readers, most of which copy
   * it into a local before checking.
   */
  private volatile NativeResponse ad;
  /**
   * Never null: setEventSink and destroy substitute AdapterAdEventSink.NONE, so listeners call it
   * without checks.
   */
  private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
  private FrameLayout container;
  private TapBDNativeAttribution attribution;
  private XNativeView mediaView;
  /**
   * Views observed for click sources, replaced as a whole by updateInteractionViews; onAdClick
   * accepts a recorded source only if it is still in this list.
   */
  private List<View> registeredViews = Collections.<View>emptyList();
  /**
   * Last registered view reported by AdapterNativeClickSource before Baidu's click callback; held
   * weakly, and consumed by onAdClick.
   */
  private WeakReference<View> pendingClickSource = new WeakReference<>(null);
  /**
   * Three pause reasons: the host's request here, plus the open download and permission windows
   * below; shouldPause combines them.
   */
  private boolean corePaused;
  private boolean downloadWindowOpen;
  private boolean permissionWindowOpen;
  private boolean muted;
  /**
   * Gates onResume: a resume before the first frame is not reported as playback.
   */
  private boolean firstFrameRendered;
  private boolean videoPlaying;
  /**
   * Separates the first playing report (prepared and start) from later ones (resume).
   */
  private boolean videoStarted;
  /**
   * Once set, completion is not reported again and applyPlaybackState stops touching the player.
   */
  private boolean videoCompleted;
  private boolean downloadStarted;
  /**
   * Byte estimate from the last progress status, reused by the pause and failure reports.
   */
  private long downloadBytes;

  TapBDNativeSession(NativeResponse ad, Context context) {
    this.ad = ad;
    this.context = new WeakReference<>(context);
  }

  /**
   * Accepts video creatives, and normal creatives only when they carry a non-empty main image URL;
   * a null ad or any other material type gives false.
   */
  static boolean supports(NativeResponse ad) {
    if (ad == null) {
      return false;
    }
    NativeResponse.MaterialType type = ad.getMaterialType();
    return type == NativeResponse.MaterialType.VIDEO
        || (type == NativeResponse.MaterialType.NORMAL && !value(ad.getImageUrl()).isEmpty());
  }

  @Override
  public void setEventSink(AdapterAdEventSink sink) {
    // After release any sink is replaced by NONE, so a late caller cannot restart event delivery.
    eventSink = released.get() || sink == null ? AdapterAdEventSink.NONE : sink;
  }

  @Override
  public Map<String, Object> getMetadata() {
    // The volatile field is read once so a concurrent destroy cannot null it between the check and
    // the use.
    NativeResponse loaded = ad;
    if (loaded == null) {
      return Collections.emptyMap();
    }
    Map<String, Object> metadata = new HashMap<>();
    metadata.put("request_id", loaded.getAdDataForKey("request_id"));
    return AdapterAdMetadata.fromProvider(metadata);
  }

  @Override
  public String getIconUrl() {
    return ad == null ? "" : value(ad.getIconUrl());
  }

  @Override
  public String getTitle() {
    return ad == null ? "" : value(ad.getTitle());
  }

  @Override
  public String getDescription() {
    return ad == null ? "" : value(ad.getDesc());
  }

  @Override
  public long getApkSizeBytes() {
    // A negative size from Baidu is clamped to 0.
    return ad == null ? 0L : Math.max(0L, ad.getAppSize());
  }

  @Override
  public List<AdapterNativeImage> getImages() {
    NativeResponse loaded = ad;
    // At most one image: the main picture, with negative dimensions clamped to 0.
    if (loaded == null || value(loaded.getImageUrl()).isEmpty()) {
      return Collections.emptyList();
    }
    return Collections.singletonList(
        new AdapterNativeImage(
            loaded.getImageUrl(),
            Math.max(0, loaded.getMainPicWidth()),
            Math.max(0, loaded.getMainPicHeight())));
  }

  /** 1 表示下载类广告，0 表示其他。 */
  @Override
  public int getInteractionType() {
    // Only Baidu action type 2 yields 1; every other type, and a released session, yields 0.
    return ad != null && ad.getAdActionType() == 2 ? 1 : 0;
  }

  /** 2 表示视频素材，1 表示图片素材。 */
  @Override
  public int getImageMode() {
    // Also decides whether obtainMediaView creates a video view at all.
    return ad != null && ad.getMaterialType() == NativeResponse.MaterialType.VIDEO ? 2 : 1;
  }

  @Override
  public AdapterAppComplianceInfo getComplianceInfo() {
    NativeResponse loaded = ad;
    return loaded == null
        ? AdapterAppComplianceInfo.EMPTY
        : new AdapterAppComplianceInfo(
        loaded.getBrandName(),
        loaded.getAppVersion(),
        loaded.getPublisher(),
        loaded.getAppPrivacyLink(),
        loaded.getAppFunctionLink(),
        loaded.getAppPermissionLink(),
        loaded.getBaiduLogoUrl());
  }

  /**
   * Binds at most once: a missing ad, a released session or a second call throws. The privacy
   * listener is set first so window events can pause playback. If obtainMediaView already created
   * a video view, that view is handed to the sink, rendered and put straight into the current
   * pause state.
   */
  final void bindNative(
      FrameLayout container,
      TapBDNativeAttribution attribution,
      List<View> clickViews,
      List<View> creativeViews,
      List<View> downloadViews) {
    NativeResponse loaded = ad;
    if (loaded == null || released.get() || this.container != null) {
      throw new IllegalStateException("Baidu native ad is unavailable or already bound");
    }
    // Must be set before updateInteractionViews, which returns false while it is null.
    this.container = container;
    loaded.setAdPrivacyListener(privacyListener);
    this.attribution = attribution;
    attribution.bind();
    updateInteractionViews(clickViews, creativeViews, downloadViews);
    if (mediaView != null) {
      eventSink.onViewAcquired(mediaView);
      mediaView.render();
      // Applies pause reasons set before binding, so a setVideoPaused(true) made earlier leaves
      // the new view paused.
      applyPlaybackState();
    }
  }

  final NativeResponse requireAd() {
    if (released.get() || ad == null) {
      throw new IllegalStateException("Baidu native ad released");
    }
    return ad;
  }

  /**
   * Root that forgets the pending click source on each new touch-down, so a Baidu click is
   * attributed only to a view touched in the same gesture; while a download or permission window
   * is open the recorded source survives further touch-downs.
   */
  final FrameLayout createInteractionRoot(Context activityContext) {
    return new FrameLayout(activityContext) {
      @Override
      public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
            && !downloadWindowOpen
            && !permissionWindowOpen) {
          pendingClickSource.clear();
        }
        return super.dispatchTouchEvent(event);
      }
    };
  }

  /**
   * Throws once released. Gives null for image creatives; for video it creates one XNativeView on
   * the first call, muted as last set, and returns that same view later whatever context is
   * passed.
   */
  final View obtainMediaView(Context mediaContext) {
    NativeResponse loaded = requireAd();
    if (getImageMode() != 2) {
      return null;
    }
    if (mediaView == null) {
      mediaView = new XNativeView(mediaContext);
      mediaView.setNativeItem(loaded);
      mediaView.setVideoMute(muted);
      mediaView.setShowProgress(false);
      mediaView.setUseDownloadFrame(true);
      mediaView.setNativeVideoListener(videoListener);
    }
    return mediaView;
  }

  /**
   * Returns false before bindNative or after release. A view in both lists counts only as a
   * download view: click [A,B], creative [B,C] and download [C] give downloads [C], clicks [A,B],
   * observed [A,B,C]. Views dropped from the previous set lose their observer and click listener.
   */
  final boolean updateInteractionViews(
      List<View> clickViews,
      List<View> creativeViews,
      List<View> downloadViews) {
    NativeResponse loaded = ad;
    if (loaded == null || released.get() || container == null) {
      return false;
    }
    List<View> downloads = distinct(downloadViews, Collections.<View>emptyList());
    List<View> clicks = distinct(clickViews, creativeViews);
    // Keeps each view under a single role when the lists are handed to Baidu.
    clicks.removeAll(downloads);
    List<View> observed = distinct(clicks, downloads);
    for (View old : registeredViews) {
      if (!observed.contains(old)) {
        AdapterNativeClickSource.observe(old, null);
        old.setOnClickListener(null);
      }
    }
    // A pending source that is no longer observed, or already collected, is dropped here.
    if (!observed.contains(pendingClickSource.get())) {
      pendingClickSource.clear();
    }
    registeredViews = observed;
    for (View next : observed) {
      AdapterNativeClickSource.observe(
          next,
          source -> {
            if (!released.get()) {
              pendingClickSource = new WeakReference<>(source);
            }
          });
    }
    loaded.registerViewForInteraction(
        container,
        clicks,
        downloads,
        interactionListener);
    return true;
  }

  /**
   * Concatenates both lists in order, skipping nulls and repeats by equals; a null list adds
   * nothing.
   */
  private static List<View> distinct(List<View> first, List<View> second) {
    List<View> result = new ArrayList<>();
    addAll(result, first);
    addAll(result, second);
    return result;
  }

  private static void addAll(List<View> output, List<View> input) {
    if (input == null) {
      return;
    }
    for (View item : input) {
      if (item != null && !output.contains(item)) {
        output.add(item);
      }
    }
  }

  /**
   * The value is stored even with no media view, so obtainMediaView applies it to a view created
   * later; after release nothing changes.
   */
  public void setVideoMuted(boolean shouldMute) {
    onMain(() -> {
      muted = shouldMute;
      if (mediaView != null) {
        mediaView.setVideoMute(shouldMute);
      }
    });
  }

  @Override
  public boolean supportsVideoMuteControl() {
    return true;
  }

  /**
   * Returns true in every case; the pause state changes on the main thread, possibly after this
   * method returns.
   */
  @Override
  public boolean setVideoPaused(boolean shouldPause) {
    if (released.get()) {
      return true;
    }
    onMain(() -> {
      corePaused = shouldPause;
      applyPlaybackState();
    });
    return true;
  }

  private boolean shouldPause() {
    return corePaused || downloadWindowOpen || permissionWindowOpen;
  }

  /**
   * Runs after every change to a pause reason, so the player resumes only once all three reasons
   * are clear.
   */
  private void applyPlaybackState() {
    if (mediaView == null || videoCompleted || released.get()) {
      return;
    }
    if (shouldPause()) {
      mediaView.pause();
    } else {
      mediaView.resume();
    }
  }

  /**
   * Shared by the first-frame and resume callbacks. While a pause reason is active the player is
   * paused again instead of reported. Later reports emit resume only after onPause cleared
   * videoPlaying, so repeated callbacks do not duplicate events.
   */
  private void onPlaying() {
    if (videoCompleted) {
      return;
    }
    if (shouldPause()) {
      if (mediaView != null) {
        mediaView.pause();
      }
      return;
    }
    if (!videoStarted) {
      videoStarted = true;
      videoPlaying = true;
      eventSink.onVideoPrepared();
      eventSink.onVideoStart();
      return;
    }
    if (!videoPlaying) {
      videoPlaying = true;
      eventSink.onVideoResume();
    }
  }

  /**
   * Every callback moves to the main thread, so the playback flags are read and written only
   * there.
   */
  private final INativeVideoListener videoListener =
      new INativeVideoListener() {
        @Override
        public void onRenderingStart() {
          onMain(() -> {
            firstFrameRendered = true;
            onPlaying();
          });
        }

        @Override
        public void onResume() {
          onMain(() -> {
            // A resume before the first frame is ignored; onRenderingStart reports the start
            // instead.
            if (firstFrameRendered) {
              onPlaying();
            }
          });
        }

        @Override
        public void onPause() {
          onMain(() -> {
            if (videoPlaying) {
              videoPlaying = false;
              eventSink.onVideoPause();
            }
          });
        }

        @Override
        public void onCompletion() {
          onMain(() -> {
            if (videoCompleted) {
              return;
            }
            videoCompleted = true;
            videoPlaying = false;
            // getDurationMillis returns 0 here, so completion is always reported with duration 0.
            eventSink.onVideoComplete(getDurationMillis());
          });
        }

        @Override
        public void onError() {
          onMain(() -> {
            videoPlaying = false;
            eventSink.onVideoFailure(-1, "百度自渲染视频播放失败");
          });
        }
      };

  private final NativeResponse.AdInteractionListener interactionListener =
      new NativeResponse.AdInteractionListener() {
        @Override
        public void onADExposed() {
          onMain(() -> eventSink.onShow(container));
        }

        // The pending source is consumed even when it is rejected; the sink gets it only if it is
        // still a registered view, otherwise null.
        @Override
        public void onAdClick() {
          onMain(() -> {
            View source = pendingClickSource.get();
            pendingClickSource.clear();
            eventSink.onClick(registeredViews.contains(source) ? source : null);
          });
        }

        @Override
        public void onAdUnionClick() {
        }

        @Override
        public void adActReward(int dayReward) {
        }

        @Override
        public void adActRewardSuccess() {
        }

        @Override
        public void onADExposureFailed(int reason) {
          // Baidu's failure reason code is passed on unchanged with a fixed label.
          onMain(() -> eventSink.onInvalidShow(container, "baidu_exposure_failed", reason));
        }

        @Override
        public void onADStatusChanged() {
          // Any status change re-reads the download status and maps it to sink events.
          onMain(TapBDNativeSession.this::reportDownload);
        }
      };

  /**
   * Each window open or close flips its flag and reapplies the playback state, so video is paused
   * while either window is showing.
   */
  private final NativeResponse.AdDownloadWindowListener privacyListener =
      new NativeResponse.AdDownloadWindowListener() {
        @Override
        public void adDownloadWindowShow() {
          onMain(() -> {
            downloadWindowOpen = true;
            applyPlaybackState();
          });
        }

        @Override
        public void adDownloadWindowClose() {
          onMain(() -> {
            downloadWindowOpen = false;
            applyPlaybackState();
          });
        }

        @Override
        public void onADFunctionClick() {
        }

        @Override
        public void onADPermissionShow() {
          onMain(() -> {
            permissionWindowOpen = true;
            applyPlaybackState();
          });
        }

        @Override
        public void onADPermissionClose() {
          onMain(() -> {
            permissionWindowOpen = false;
            applyPlaybackState();
          });
        }

        @Override
        public void onADPrivacyClick() {
        }
      };

  @Override
  public long getDurationMillis() {
    return 0L;
  }

  /** 状态 0-100 为下载进度，101 完成，102 暂停，103 已安装，104 失败。 */
  private void reportDownload() {
    // Non-download ads report nothing. A status from 0 to 100 fires onDownloadStart once per run,
    // then a progress event; any other status resets the run so the next progress starts it again,
    // and statuses other than 101 to 104 send nothing else.
    NativeResponse loaded = ad;
    if (loaded == null || getInteractionType() != 1) {
      return;
    }
    int status = loaded.getDownloadStatus();
    long total = getApkSizeBytes();
    String source = value(loaded.getBrandName());
    if (status >= 0 && status <= 100) {
      if (!downloadStarted) {
        downloadStarted = true;
        eventSink.onDownloadStart(total, source, "");
      }
      // Bytes are estimated from APK size: status 50 on a 20,000,000-byte APK gives 10,000,000.
      downloadBytes = total * status / 100L;
      eventSink.onDownloadProgressPercent(
          status, total, total, downloadBytes, source, "");
      return;
    }
    downloadStarted = false;
    if (status == 101) {
      eventSink.onDownloadComplete(total, total, source, "");
    } else if (status == 102) {
      eventSink.onDownloadPause(total, total, downloadBytes, source, "");
    } else if (status == 103) {
      eventSink.onInstalled(total, source, "");
    } else if (status == 104) {
      eventSink.onDownloadFailure(total, total, downloadBytes, source, "", -1, "百度下载失败");
    }
  }

  /**
   * Drops the action once released. On the main thread it runs inline; otherwise it is posted and
   * released is checked again when it runs, since destroy may happen in between.
   */
  private void onMain(Runnable action) {
    if (released.get()) {
      return;
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      action.run();
    } else {
      new Handler(Looper.getMainLooper()).post(() -> {
        if (!released.get()) {
          action.run();
        }
      });
    }
  }

  @Override
  public void destroy() {
    // Only the first call goes on; later calls return at once.
    if (!released.compareAndSet(false, true)) {
      return;
    }
    // Silenced right away on the calling thread, even when the teardown itself is posted.
    eventSink = AdapterAdEventSink.NONE;
    // Teardown order: attribution, click observers, then stopping and detaching the video view,
    // and last the Baidu listeners and native view; each external call goes through safely so one
    // failure does not skip the rest.
    Runnable release =
        () -> {
          if (attribution != null) {
            safely("attribution", attribution::release);
          }
          attribution = null;
          NativeResponse loaded = ad;
          // Nulled so the getters return empty values and later bidding calls are skipped.
          ad = null;
          pendingClickSource.clear();
          for (View view : registeredViews) {
            AdapterNativeClickSource.observe(view, null);
            view.setOnClickListener(null);
          }
          registeredViews = Collections.emptyList();
          if (mediaView != null) {
            safely("video listener", () -> mediaView.setNativeVideoListener(null));
            safely("video stop", mediaView::stop);
            ViewParent parent = mediaView.getParent();
            if (parent instanceof ViewGroup) {
              ((ViewGroup) parent).removeView(mediaView);
            }
            mediaView = null;
          }
          if (loaded != null) {
            safely("privacy listener", () -> loaded.setAdPrivacyListener(null));
            safely("impression task", loaded::clearImpressionTaskWhenBack);
            if (container != null) {
              safely("native view", () -> loaded.stopNativeView(container));
            }
          }
          container = null;
          context.clear();
        };
    if (Looper.myLooper() == Looper.getMainLooper()) {
      release.run();
    } else {
      new Handler(Looper.getMainLooper()).post(release);
    }
  }

  /**
   * Catches any Throwable and logs it as a warning, so teardown continues past a failing step.
   */
  private static void safely(String action, Runnable operation) {
    try {
      operation.run();
    } catch (Throwable error) {
      Log.w("TapBDNativeSession", "Failed to release " + action, error);
    }
  }

  @Override
  public boolean isValid() {
    NativeResponse loaded = ad;
    Context activityContext = context.get();
    // Needs a live session, a loaded ad, a context still held, and Baidu reporting the ad as
    // available for that context.
    return !released.get()
        && loaded != null
        && activityContext != null
        && loaded.isAdAvailable(activityContext);
  }

  @Override
  public long getPrice() {
    NativeResponse loaded = ad;
    if (loaded == null) {
      return 0L;
    }
    try {
      // The eCPM level string is parsed as a long; a null or non-numeric value gives 0.
      return Long.parseLong(loaded.getECPMLevel());
    } catch (NumberFormatException ignored) {
      return 0L;
    }
  }

  @Override
  public void sendWin(long highestLosingPrice, long winningPrice, String winnerName) {
    // Bidding results reach Baidu only while the ad is loaded and not released; the info passed is
    // built by Utils from the prices and names given.
    if (ad != null && !released.get()) {
      ad.biddingSuccess(Utils.getSecondInfo(highestLosingPrice, winningPrice), null);
    }
  }

  @Override
  public void sendLoss(long winningPrice, String lossReason, String winBidder) {
    if (ad != null && !released.get()) {
      ad.biddingFail(Utils.getWinInfo(winningPrice, lossReason, winBidder), null);
    }
  }

  private static String value(String raw) {
    // Maps null to an empty string for the getters and checks above.
    return raw == null ? "" : raw;
  }
}
