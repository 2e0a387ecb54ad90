/*
 * Wraps a banner adapter session. After the base handling it forwards click, show and close to the
 * banner listener on the main handler, and on release it detaches and clears its container view.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.views.AdContainerView;

public final class BannerAd extends AdSessionBase {

    public AdContainerView bannerView;
    public DirichletBannerAd.BannerInteractionListener bannerListener;

    public BannerAd(AdapterBannerSession session) {
        super(session);
    }

    /**
     * Does nothing without a container. Otherwise it removes the container from its parent and
     * clears its content and bindings, so the container no longer refers to this ad or its
     * callback.
     */
    @Override
    public final void release() {
        AdContainerView container = this.bannerView;
        if (container != null) {
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent())
                        .removeView(container);
            }
            if (container.contentView != null) {
                container.removeAllViews();
                container.contentView = null;
            }
            container.boundAd = null;
            container.callback = null;
            container.attached = false;
            this.bannerView = null;
        }
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        if (bannerListener != null) {
            mainHandler.post(bannerListener::onAdClick);
        }
    }

    @Override
    public final void onClose() {
        // Unlike click and show, close does not call the base method; it runs the close handling
        // and cleanup before the listener is told.
        handleClose();
        cleanupAfterClose();
        if (bannerListener != null) {
            mainHandler.post(bannerListener::onAdClose);
        }
    }

    @Override
    public final void onShow(View view) {
        super.onShow(view);
        if (bannerListener != null) {
            mainHandler.post(bannerListener::onAdShow);
        }
    }

}
