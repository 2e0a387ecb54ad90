/*
 * Splash variant of the Baidu native session. bind creates an interaction root, installs it into
 * the host binding and binds the ad with attribution; later updates reuse the same view mapping.
 * doubleWindow decides which views start a download directly: only the direct-download views when
 * set, the default, or creative views plus direct-download views when cleared.
 */
package com.tapsdk.tapad.lib_bdadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;

import java.util.ArrayList;
import java.util.List;

/** 百度开屏会话实现。 */
final class TapBDNativeSplashSession extends TapBDNativeSession
    implements AdapterNativeSplashSession {
  private final boolean doubleWindow;

  TapBDNativeSplashSession(NativeResponse ad, Context context) {
    this(ad, context, true);
  }

  TapBDNativeSplashSession(NativeResponse ad, Context context, boolean doubleWindow) {
    super(ad, context);
    this.doubleWindow = doubleWindow;
  }

  @Override
  public View getMediaView(Context context) {
    return obtainMediaView(context);
  }

  @Override
  public void bind(Activity activity, AdapterNativeSplashBinding binding) {
    FrameLayout root = createInteractionRoot(activity);
    binding.installProviderContainer(root);
    // Creative views are passed as click candidates too; when they are also download views,
    // updateInteractionViews keeps them as download views only.
    bindNative(
        root,
        new TapBDNativeAttribution(requireAd(), binding),
        binding.getClickViews(),
        binding.getCreativeViews(),
        downloadViews(binding.getCreativeViews(), binding.getDirectDownloadViews()));
  }

  @Override
  public boolean updateSplashInteractionViews(
      List<View> clickViews,
      List<View> creativeViews,
      List<View> directDownloadViews) {
    return updateInteractionViews(
        clickViews, creativeViews, downloadViews(creativeViews, directDownloadViews));
  }

  /**
   * With doubleWindow off, creative [A] and direct [B] give [A, B]; nulls and repeats are filtered
   * later by updateInteractionViews.
   */
  private List<View> downloadViews(List<View> creativeViews, List<View> directDownloadViews) {
    if (doubleWindow) {
      return directDownloadViews;
    }
    List<View> result = new ArrayList<>();
    if (creativeViews != null) {
      result.addAll(creativeViews);
    }
    if (directDownloadViews != null) {
      result.addAll(directDownloadViews);
    }
    return result;
  }

  @Override
  public long getExpirationTimestamp() {
    // Always 0.
    return 0L;
  }
}
