/*
 * Tears down one MediaPlayer off the caller's thread: listeners are cleared and the surface is
 * detached before release, and any Throwable from these steps is swallowed.
 */
package com.tapsdk.tapad.internal.video;

import android.media.MediaPlayer;

/**
 * 异步释放 MediaPlayer 的任务：清空监听器、拔出 Surface 后 release。
 */
public final class PlayerReleaseTask implements Runnable {
    public final MediaPlayer player;

    public PlayerReleaseTask(MediaPlayerPool owner, MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            MediaPlayerPool.clearListeners(player);
            MediaPlayerPool.detachSurface(player);
            player.release();
        } catch (Throwable ignored) {
        }
    }
}
