package com.tapsdk.tapad.group;

/**
 * A consumer of the auto pool: it shows what the pool delivers, or hears why nothing came.
 */
public interface FailListener {

    default void onFail(int code, String message) {
        onLoadError(code, message);
    }

    /** A failure after which a refreshing consumer may ask again after the delay. */
    default void onFailWithRefreshDelay(int code, String message, long refreshDelayMs) {
        onFail(code, message);
    }

    /** Shows a delivered ad; throws when it cannot. */
    void showSplashAd(Object selected, AdShowContext context);

    void onLoadError(int code, String message);
}
