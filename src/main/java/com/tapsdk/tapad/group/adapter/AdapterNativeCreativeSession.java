package com.tapsdk.tapad.group.adapter;

import java.util.List;

/**
 * A self-rendered ad: the host draws it from these parts.
 */
public interface AdapterNativeCreativeSession extends AdapterAdSession {

    String getIconUrl();

    List<AdapterNativeImage> getImages();

    String getTitle();

    String getDescription();

    long getApkSizeBytes();

    /** 1 = download, 0 = other. */
    int getInteractionType();

    /** 2 = video, 1 = image. */
    int getImageMode();

    AdapterAppComplianceInfo getComplianceInfo();

    default long getDurationMillis() {
        return 0L;
    }

    default boolean supportsVideoMuteControl() {
        return false;
    }

    default boolean setVideoPaused(boolean paused) {
        return false;
    }
}
