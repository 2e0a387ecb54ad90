/*
 * Tracks whether any Activity of the app is started, using Activity lifecycle callbacks that init
 * registers at most once, and passes each change of that state to
 * ShellRegistry.notifyAppForeground. Started Activities are held weakly in a synchronized set. A
 * start marks the app foreground, and a stop removes that Activity and recomputes the state from
 * those that remain.
 */
package com.tapsdk.tapad.internal.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tapsdk.tapad.group.ShellRegistry;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the app is in the foreground: some Activity of it is started. Changes reach every
 * auto-pool shell.
 */
public final class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final AppForegroundTracker instance = new AppForegroundTracker();

    /**
     * True before init and before any lifecycle event, so the app counts as foreground until an
     * Activity stops with no other started, and the first start sends no notice.
     */
    public final AtomicBoolean foreground = new AtomicBoolean(true);
    /** The Activities seen starting and not stopped since. */
    private final Set<Activity> started = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private final AtomicBoolean registered = new AtomicBoolean();

    /** Starts tracking, once. */
    public void init(Application application) {
        if (registered.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    private void update(boolean now) {
        // getAndSet compares and updates in one step, so only a real transition notifies and a
        // repeated value sends nothing.
        if (foreground.getAndSet(now) != now) {
            ShellRegistry.notifyAppForeground(now);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
        update(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started.remove(activity);
        update(!started.isEmpty());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
