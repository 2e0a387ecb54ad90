package com.tapsdk.tapad.group.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.AdNetworkType;

/**
 * The view an ad is handed to the app in: the ad's own view as its only child.
 */
public class AdContainerView extends FrameLayout {

    public View contentView;
    public Object boundAd;
    public Object callback;
    public boolean attached;

    public AdContainerView(Context context) {
        super(context);
    }

    public void attach(View content, String kind, AdNetworkType networkType) {
        removeAllViews();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.contentView = content;
        this.attached = true;
    }
}
