package com.lorradex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lorradex.timing.SessionTimer;
import com.lorradex.timing.StartupTimer;

import org.json.JSONArray;

import java.lang.ref.WeakReference;

/**
 * The library's start: the application context, the Activity in front, and the server's
 * settings.
 */
public final class AppContext {

    private static volatile Context context;
    private static volatile AppContext instance;
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private volatile JSONArray eventWhitelist;

    private AppContext() {
    }

    /** Starts the library once per application; it follows the app's Activities from here on. */
    public static synchronized void init(Context appContext) {
        if (instance != null && context == appContext.getApplicationContext()) {
            return;
        }
        context = appContext.getApplicationContext();
        AppContext created = new AppContext();
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                created.currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroyed Activity can no longer prompt or show anything.
                if (created.currentActivity.get() == activity) {
                    created.currentActivity = new WeakReference<>(null);
                }
            }
        });
        StartupTimer.getInstance().markSdkInit();
        SessionTimer.start();
        instance = created;
    }

    public static Context getContext() {
        return context;
    }

    /** Null before init. */
    public static AppContext getInstance() {
        return instance;
    }

    /** The Activity last resumed, or null. */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** The server's feature-event whitelist; null when it configured none. */
    public JSONArray getEventWhitelist() {
        return eventWhitelist;
    }

    public void setEventWhitelist(JSONArray whitelist) {
        eventWhitelist = whitelist;
    }
}
