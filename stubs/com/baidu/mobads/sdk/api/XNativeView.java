/*
 * Stand-in for the BD (Baidu Mobads) ad SDK, written for this project from its callers.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The media view of a self-rendered ad: a solid red panel naming it once rendered. */
public class XNativeView extends FrameLayout {

    private NativeResponse item;
    private INativeVideoListener videoListener;

    public XNativeView(Context context) {
        super(context);
    }

    public void setNativeItem(NativeResponse item) {
        this.item = item;
    }

    /**
     * Mute, progress-bar and download-frame settings are ignored in this stub, while the real view
     * applies them to the video it plays.
     */
    public void setVideoMute(boolean mute) {
    }

    public void setShowProgress(boolean show) {
    }

    public void setUseDownloadFrame(boolean use) {
    }

    public void setNativeVideoListener(INativeVideoListener listener) {
        videoListener = listener;
    }

    public void setProgressBarColor(int color) {
    }

    public void setProgressBackgroundColor(int color) {
    }

    public void setProgressHeightInDp(int height) {
    }

    public void render() {
        removeAllViews();
        TextView panel = new TextView(getContext());
        panel.setText(item == null ? "BD media" : item.getTitle());
        panel.setTextColor(0xFFFFFFFF);
        panel.setBackgroundColor(0xFFC62828);
        addView(panel, new LayoutParams(-1, -1));
        if (videoListener != null) {
            videoListener.onRenderingStart();
        }
    }

    public void pause() {
        if (videoListener != null) {
            videoListener.onPause();
        }
    }

    public void resume() {
        if (videoListener != null) {
            videoListener.onResume();
        }
    }

    public void stop() {
    }
}
