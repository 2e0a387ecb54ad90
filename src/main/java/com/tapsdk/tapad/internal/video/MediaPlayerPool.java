/*
 * Keeps a small pool of reusable MediaPlayer instances. obtain hands out a queued player that
 * still answers calls, or else a new one, and records it as active. recycle takes a player back,
 * stops and resets it, and queues it if fewer than three are waiting. Players that fail a check or
 * a reset, or don't fit in the queue, go through releaseAsync, which runs a PlayerReleaseTask on a
 * background executor. Both collections are read and written only while holding lock, but player
 * calls and releases happen outside it.
 */
package com.tapsdk.tapad.internal.video;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * MediaPlayer 池，管理播放器的复用和生命周期。
 */
public final class MediaPlayerPool {

    public static volatile MediaPlayerPool instance;

    /**
     * Lazily creates the shared pool with double-checked locking; the volatile field lets other
     * threads see the fully built instance.
     */
    public static MediaPlayerPool getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerPool.class) {
                if (instance == null) {
                    instance = new MediaPlayerPool();
                }
            }
        }
        return instance;
    }

    /* 待复用 / 活跃追踪（加锁保护） */
    public final LinkedList<MediaPlayer> pendingPlayers = new LinkedList<>();
    public final HashSet<MediaPlayer> activePlayers = new HashSet<>();
    public final Object lock = new Object();

    public MediaPlayer obtain() {
        // 先从缓存队列拿，跳过已销毁的
        while (true) {
            MediaPlayer recycled;
            synchronized (lock) {
                recycled = pendingPlayers.poll();
            }
            if (recycled == null) {
                break;
            }
            // A queued player whose isPlaying throws is treated as unusable and released, and the
            // loop moves on to the next queued one.
            try {
                //noinspection ResultOfMethodCallIgnored
                recycled.isPlaying();
            } catch (Exception e) {
                // 已销毁，异步清理后继续找下一个
                releaseAsync(recycled);
                continue;
            }
            synchronized (lock) {
                activePlayers.add(recycled);
            }
            return recycled;
        }
        // 队列已空：活跃数达到 5 时先清空缓存队列，再新建
        boolean shouldDrainPool;
        synchronized (lock) {
            // Example: with five players handed out, every idle queued player is released before a
            // sixth is created.
            shouldDrainPool = activePlayers.size() >= 5;
        }
        if (shouldDrainPool) {
            drainPool();
        }
        MediaPlayer player;
        try {
            player = new MediaPlayer();
        } catch (Exception e) {
            // Construction failure yields null, so callers of obtain must handle a null player.
            return null;
        }
        synchronized (lock) {
            activePlayers.add(player);
        }
        return player;
    }

    /**
     * 取出缓存队列中的所有播放器并异步释放。
     */
    public void drainPool() {
        // 先在锁内收集，再在锁外释放
        final ArrayList<MediaPlayer> toRelease = new ArrayList<>();
        // Players are collected under the lock and released after it, so work submitted to the
        // executor never runs while the lock is held.
        synchronized (lock) {
            while (!pendingPlayers.isEmpty()) {
                MediaPlayer p = pendingPlayers.poll();
                if (p != null) {
                    toRelease.add(p);
                }
            }
        }
        for (MediaPlayer p : toRelease) {
            releaseAsync(p);
        }
    }

    public PlayerPoolStats getStats() {
        synchronized (lock) {
            // Both counts are read under one lock, so they form a consistent snapshot.
            return new PlayerPoolStats(pendingPlayers.size(), activePlayers.size());
        }
    }

    /**
     * 异步释放 player，不阻塞调用方线程。
     */
    public void releaseAsync(final MediaPlayer player) {
        if (player == null) {
            return;
        }
        PlayerReleaseTask task = new PlayerReleaseTask(this, player);
        VideoExecutors.background.execute(new RunnableWrapper(task));
    }

    /**
     * 归还播放器：重置后放回池中
     */
    public void recycle(MediaPlayer player) {
        if (player == null) {
            return;
        }
        boolean removed;
        synchronized (lock) {
            // Only a player currently in the active set is reset and queued; any other player goes
            // straight to releaseAsync.
            removed = activePlayers.remove(player);
        }
        if (!removed) {
            // 不在活跃集合中，直接释放
            releaseAsync(player);
            return;
        }
        try {
            // 先清空监听器并拔出 Surface，再 reset
            clearListeners(player);
            detachSurface(player);
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (Exception ignored) {
            }
            // reset returns the player to its idle state so the next owner can set a new data
            // source; if it throws, the player is released instead of queued.
            player.reset();
            // reset 后再次拔出 Surface 并清空监听器
            detachSurface(player);
            clearListeners(player);
        } catch (Exception e) {
            // reset 失败，无法放回池，异步释放
            releaseAsync(player);
            return;
        }
        boolean shouldRelease;
        synchronized (lock) {
            // 队列已有 3 个及以上时不再放回
            shouldRelease = pendingPlayers.size() >= 3;
            if (!shouldRelease) {
                pendingPlayers.offer(player);
            }
        }
        if (shouldRelease) {
            releaseAsync(player);
        }
    }

    /**
     * 将 Surface/Display 从 player 上拔出。
     */
    public static void detachSurface(MediaPlayer player) {
        // Each setter has its own try, so a failing setDisplay does not skip setSurface.
        try {
            player.setDisplay(null);
        } catch (Throwable ignored) {
        }
        try {
            player.setSurface(null);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 清空所有回调监听器。
     */
    public static void clearListeners(MediaPlayer player) {
        // One try covers all setters, so a throw part way through leaves the later listeners
        // unchanged.
        try {
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnCompletionListener(null);
            player.setOnInfoListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnTimedTextListener(null);
        } catch (Throwable ignored) {
        }
    }

}
