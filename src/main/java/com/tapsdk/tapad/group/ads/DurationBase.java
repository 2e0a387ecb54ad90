/*
 * Forwards every AdapterAdEventSink callback to whatever target() returns, and drops the event
 * when that is null. Subclasses either set listener or override target() to send events elsewhere,
 * as RewardEventSink does with its bridge, and they supply the media duration. Each method reads
 * target() once into a local, so a listener cleared by another thread between the check and the
 * call cannot lead to a null dereference.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;

/**
 * The event sink of a self-rendered session: it passes every event on to its listener, the
 * screen that shows the ad, while one is set, and gives the media duration.
 */
public abstract class DurationBase implements AdapterAdEventSink {

    /**
     * Volatile, so a listener set or cleared on one thread is seen by the thread that raises
     * events; null means events are dropped.
     */
    public volatile AdapterAdEventSink listener;

    /**
     * Media duration in milliseconds; RewardEventSink returns 0 when its bridge is detached.
     */
    public abstract long getDurationMillis();

    /** Where events go now. */
    protected AdapterAdEventSink target() {
        // Default routing. Overriding this changes the target of every forwarding method at once,
        // since none of them reads listener directly.
        return listener;
    }

    @Override
    public void onShow(View view) {
        // Reading once matters: calling target() twice could see a different, possibly null, value
        // the second time.
        AdapterAdEventSink target = target();
        if (target != null) {
            // Runs on the caller's thread; nothing here posts to the main thread.
            target.onShow(view);
        }
    }

    @Override
    public void onClick(View view) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onClick(view);
        }
    }

    @Override
    public void onCreativeClick(View view) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onCreativeClick(view);
        }
    }

    @Override
    public void onClose() {
        AdapterAdEventSink target = target();
        if (target != null) {
            // No closed state is kept here, so repeated closes each reach the target.
            target.onClose();
        }
    }

    @Override
    public void onSkip() {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onSkip();
        }
    }

    @Override
    public void onViewAcquired(View view) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onViewAcquired(view);
        }
    }

    @Override
    public void onInvalidShow(View view, String reason, int code) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onInvalidShow(view, reason, code);
        }
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        AdapterAdEventSink target = target();
        if (target != null) {
            // Width and height pass through as the floats received.
            target.onRenderSuccess(view, width, height);
        }
    }

    @Override
    public void onRenderFailure(View view, int code, String message) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onRenderFailure(view, code, message);
        }
    }

    @Override
    public void onVideoPrepared() {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onVideoPrepared();
        }
    }

    @Override
    public void onVideoStart() {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onVideoResume();
        }
    }

    @Override
    public void onVideoComplete(long durationMillis) {
        AdapterAdEventSink target = target();
        if (target != null) {
            // durationMillis is forwarded as given; it is not replaced by getDurationMillis().
            target.onVideoComplete(durationMillis);
        }
    }

    @Override
    public void onVideoFailure(int code, String message) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onVideoFailure(code, message);
        }
    }

    @Override
    public void onRewardVerify(boolean verified, int amount, String name, int code, String message) {
        AdapterAdEventSink target = target();
        if (target != null) {
            // With no target set, the reward result is dropped like any other event; nothing
            // queues it for later.
            target.onRewardVerify(verified, amount, name, code, message);
        }
    }

    @Override
    public void onDownloadStart(long apkSize, String appName, String fileName) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onDownloadStart(apkSize, appName, fileName);
        }
    }

    @Override
    public void onDownloadProgress(long apkSize, long totalBytes, long currentBytes, String appName, String fileName) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onDownloadProgress(apkSize, totalBytes, currentBytes, appName, fileName);
        }
    }

    @Override
    public void onDownloadProgressPercent(int percent, long apkSize, long totalBytes, long currentBytes, String appName, String fileName) {
        AdapterAdEventSink target = target();
        if (target != null) {
            // percent comes from the caller; it is not derived here from currentBytes and
            // totalBytes.
            target.onDownloadProgressPercent(percent, apkSize, totalBytes, currentBytes, appName, fileName);
        }
    }

    @Override
    public void onDownloadPause(long apkSize, long totalBytes, long currentBytes, String appName, String fileName) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onDownloadPause(apkSize, totalBytes, currentBytes, appName, fileName);
        }
    }

    @Override
    public void onDownloadFailure(long apkSize, long totalBytes, long currentBytes, String appName, String fileName, int code, String message) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onDownloadFailure(apkSize, totalBytes, currentBytes, appName, fileName, code, message);
        }
    }

    @Override
    public void onDownloadComplete(long apkSize, long totalBytes, String appName, String fileName) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onDownloadComplete(apkSize, totalBytes, appName, fileName);
        }
    }

    @Override
    public void onInstalled(long apkSize, String appName, String fileName) {
        AdapterAdEventSink target = target();
        if (target != null) {
            target.onInstalled(apkSize, appName, fileName);
        }
    }
}
