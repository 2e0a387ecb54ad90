/*
 * Express feed ad that turns a FeedOption into adapter render options and relays render and
 * interaction callbacks to expressListener on the main handler. A rendered view is wrapped in an
 * AdContainerView before the listener gets it. A render failure is reported with a fixed code and
 * a slot-prefixed message.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.ads.feed.FeedOption;
import com.tapsdk.tapad.group.ads.feed.VideoOption;
import com.tapsdk.tapad.group.views.AdContainerView;

/**
 * Express (template-rendered) feed ad.
 */
public final class ExpressFeedAd extends AdSessionBase {
    public DirichletExpressFeedAd.ExpressRenderListener expressListener;

    public ExpressFeedAd(AdapterExpressFeedSession session) {
        super(session);
    }

    /**
     * A null option gives width -1 and height -2. Autoplay is on when there is no video option or
     * its policy is ALWAYS; any other policy turns it off.
     */
    public static AdapterExpressFeedRenderOptions buildRenderOptions(FeedOption feedOption) {
        int expressWidth = feedOption == null ? -1 : feedOption.expressWidth;
        int expressHeight = feedOption == null ? -2 : feedOption.expressHeight;
        VideoOption videoOption = feedOption == null ? null : feedOption.videoOption;
        boolean autoPlay = videoOption == null
                || videoOption.autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS;
        return new AdapterExpressFeedRenderOptions(expressWidth, expressHeight, autoPlay);
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        if (expressListener != null) {
            mainHandler.post(() -> expressListener.onAdClicked(view));
        }
    }

    @Override
    public final void onClose() {
        handleClose();
        cleanupAfterClose();
        if (expressListener != null) {
            // The closed callback always receives null rather than a view.
            mainHandler.post(() -> expressListener.onAdClosed(null));
        }
    }

    @Override
    public final void onRenderFailure(View view, int code, String message) {
        super.onRenderFailure(view, code, message);
        if (expressListener != null) {
            mainHandler.post(() -> reportRenderFailure(view, code, message));
        }
    }

    @Override
    public final void onRenderSuccess(View view, float width, float height) {
        super.onRenderSuccess(view, width, height);
        if (expressListener != null) {
            // The view is detached from its old parent first, because an Android view can have
            // only one parent and adding it to the container would throw otherwise.
            mainHandler.post(() -> {
                if (view != null && view.getContext() != null) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    AdContainerView container = new AdContainerView(view.getContext());
                    container.attach(view, "express_feed", getNetworkType());
                    expressListener.onRenderSuccess(container);
                } else {
                    expressListener.onRenderSuccess(view);
                }
            });
        }
    }

    @Override
    public final void onShow(View view) {
        super.onShow(view);
        if (expressListener != null) {
            mainHandler.post(() -> expressListener.onAdShow(view));
        }
    }

    /**
     * Reports code 200010 with "slotId,code,message", where the slot is empty without a bid
     * context. Example: slot "s1", code 3, message "timeout" gives "s1,3,timeout".
     */
    public final void reportRenderFailure(View view, int code, String message) {
        DirichletExpressFeedAd.ExpressRenderListener listener = expressListener;
        DirichletExpressFeedAd ad = (DirichletExpressFeedAd) adRef.get();
        StringBuilder builder = new StringBuilder();
        BidContext bidContext = (BidContext) bidContextRef.get();
        listener.onRenderFail(view, ad, 200010, builder.append(bidContext == null ? "" : bidContext.slotId)
                .append(",").append(code).append(",").append(message).toString());
    }
}
