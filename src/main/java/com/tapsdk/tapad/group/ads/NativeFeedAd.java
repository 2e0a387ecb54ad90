/*
 * A feed ad the app renders itself. bind hands the session an AdapterNativeFeedBinding built over
 * the app's container and click views. The session then raises events on this object, which passes
 * show and click on to the app's feedListener through mainHandler. onShow runs the base handling
 * first; onClick does not, and a creative click is handled as a plain click.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.adapter.AdapterNativeFeedBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;

import java.util.Collections;
import java.util.List;

/**
 * A self-rendered feed ad: the app lays out its parts and binds its views.
 */
public final class NativeFeedAd extends AdSessionBase {

    public final AdapterNativeFeedSession nativeSession;
    /**
     * Volatile because the app's bind call writes it while events may read it on another thread;
     * null means shows and clicks are not passed on.
     */
    public volatile DirichletNativeFeedAd.NativeAdInteractionListener feedListener;

    public NativeFeedAd(AdapterNativeFeedSession session) {
        super(session);
        this.nativeSession = session;
    }

    /**
     * Binds the session to the app's container and click views; the network's frame and logo go
     * into the container.
     */
    public void bind(Activity activity, FrameLayout container, List<View> clickViews) {
        nativeSession.bind(activity, new AdapterNativeFeedBinding() {
            @Override
            public FrameLayout getContainer() {
                return container;
            }

            @Override
            public List<View> getClickViews() {
                return clickViews;
            }

            @Override
            public List<View> getCreativeViews() {
                // An empty list: only the app's click views are handed to the session.
                return Collections.emptyList();
            }

            @Override
            public void installProviderContainer(FrameLayout providerContainer) {
                // -1 is MATCH_PARENT, so the provider's frame fills the app's container.
                container.addView(providerContainer, new FrameLayout.LayoutParams(-1, -1));
            }

            @Override
            public void addOverlay(View overlay) {
                // -2 is WRAP_CONTENT, so the overlay keeps its natural size in the bottom-end
                // corner, drawn above the children added earlier.
                container.addView(overlay, new FrameLayout.LayoutParams(-2, -2,
                        android.view.Gravity.BOTTOM | android.view.Gravity.END));
            }

            @Override
            public boolean isDoubleWindow() {
                return true;
            }
        });
    }

    @Override
    public void onShow(View view) {
        super.onShow(view);
        DirichletNativeFeedAd.NativeAdInteractionListener listener = feedListener;
        if (listener != null) {
            mainHandler.post(listener::onAdShow);
        }
    }

    @Override
    public void onClick(View view) {
        DirichletNativeFeedAd.NativeAdInteractionListener listener = feedListener;
        if (listener != null) {
            mainHandler.post(listener::onAdClick);
        }
    }

    @Override
    public void onCreativeClick(View view) {
        onClick(view);
    }
}
