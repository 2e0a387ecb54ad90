/*
 * Accepts a task to run later; false means it was not taken.
 */
package com.tapsdk.tapad.group.ads;

public interface NoticeScheduler {
    boolean tryPost(Runnable task);
}
