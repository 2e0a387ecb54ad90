package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;

public interface AdapterBannerSession extends AdapterAdSession {

    View getView();

    /**
     * Attaches the banner at the top (location 0) or bottom of the Activity. False means it was
     * not attached and the host places getView() itself.
     */
    default boolean show(Activity activity, int location, int marginPx) {
        return false;
    }
}
