/*
 * Callback surface a network session uses to report its ad's lifecycle, render, video, reward,
 * download and install events. Every method has an empty default, so a host overrides only the
 * events it needs, and NONE serves where no sink is wanted.
 */
package com.tapsdk.tapad.group.adapter;

import android.view.View;

/**
 * What a session reports about its ad, on any thread. Every method does nothing unless the host
 * overrides it.
 */
public interface AdapterAdEventSink {

    /**
     * Shared sink that ignores every event; pass it instead of null when nobody listens.
     */
    AdapterAdEventSink NONE = new AdapterAdEventSink() {
    };

    default void onShow(View view) {
    }

    default void onClick(View view) {
    }

    default void onCreativeClick(View view) {
    }

    default void onClose() {
    }

    default void onSkip() {
    }

    default void onViewAcquired(View view) {
    }

    /**
     * Carries a reason text and a code alongside the view.
     */
    default void onInvalidShow(View view, String reason, int code) {
    }

    /**
     * Width and height arrive as floats with the rendered view.
     */
    default void onRenderSuccess(View view, float width, float height) {
    }

    default void onRenderFailure(View view, int code, String message) {
    }

    default void onVideoPrepared() {
    }

    default void onVideoStart() {
    }

    default void onVideoPause() {
    }

    default void onVideoResume() {
    }

    /**
     * The only video callback that carries a value, a duration in milliseconds.
     */
    default void onVideoComplete(long durationMillis) {
    }

    default void onVideoFailure(int code, String message) {
    }

    /**
     * Same argument shape as the reward verification relayed by the reward video consumer:
     * verified flag, amount, name, code and message.
     */
    default void onRewardVerify(boolean verified, int amount, String name, int code, String message) {
    }

    default void onDownloadStart(long apkSize, String appName, String fileName) {
    }

    default void onDownloadProgress(long apkSize, long totalBytes, long currentBytes, String appName,
                                    String fileName) {
    }

    /**
     * Same values as onDownloadProgress, preceded by an integer percent.
     */
    default void onDownloadProgressPercent(int percent, long apkSize, long totalBytes,
                                           long currentBytes, String appName, String fileName) {
    }

    default void onDownloadPause(long apkSize, long totalBytes, long currentBytes, String appName,
                                 String fileName) {
    }

    /**
     * Carries the progress values plus an error code and message.
     */
    default void onDownloadFailure(long apkSize, long totalBytes, long currentBytes, String appName,
                                   String fileName, int code, String message) {
    }

    /**
     * Unlike the progress callbacks, this one has no current-bytes value.
     */
    default void onDownloadComplete(long apkSize, long totalBytes, String appName, String fileName) {
    }

    default void onInstalled(long apkSize, String appName, String fileName) {
    }
}
