package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenSession;
import com.tapsdk.tapad.group.ads.InterstitialAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The screen of a self-rendered interstitial (and, through RewardSelfRenderer, reward): the
 * session's media, title and text over the Activity's content, with a close control. It is the
 * host side of the session's full-screen binding; events go through the session's event sink.
 */
public class SelfRenderController implements AdapterNativeFullscreenBinding {

    public final Activity activity;
    public final AdapterNativeFullscreenSession session;
    public final AdapterAdEventSink sink;
    private InterstitialAd ad;
    private FrameLayout root;
    private FrameLayout mediaSlot;
    private ImageView attribution;
    private List<View> clickViews = Collections.emptyList();

    public SelfRenderController(Activity activity, InterstitialAd ad) {
        this(activity, InterstitialAd.nativeSessionOf(ad), ad.eventSink);
        this.ad = ad;
    }

    protected SelfRenderController(Activity activity, AdapterNativeFullscreenSession session,
                                   AdapterAdEventSink sink) {
        this.activity = activity;
        this.session = session;
        this.sink = sink;
    }

    /** Lays the screen out over the Activity's content and binds the session to it. */
    public void start() {
        if (ad != null) {
            ad.eventSink.binding = this;
            ad.eventSink.listener = ad;
        }
        root = session.createActivityRoot(activity);
        root.setBackgroundColor(0xFF202020);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        mediaSlot = new FrameLayout(activity);
        if (session.getImageMode() != 2) {
            // The SDK fetches no images: a plain panel stands where the image goes.
            View placeholder = new View(activity);
            placeholder.setBackgroundColor(0xFF607D8B);
            mediaSlot.addView(placeholder, new FrameLayout.LayoutParams(-1, -1));
        }
        column.addView(mediaSlot, new LinearLayout.LayoutParams(-1, 0, 1f));
        TextView title = text(session.getTitle(), 20);
        TextView description = text(session.getDescription(), 14);
        column.addView(title);
        column.addView(description);
        root.addView(column, new FrameLayout.LayoutParams(-1, -1));
        attribution = new ImageView(activity);
        root.addView(attribution, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START));
        TextView close = text("Close", 16);
        close.setBackgroundColor(0xFF000000);
        close.setOnClickListener(v -> onCloseClicked());
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        clickViews = Arrays.asList(title, description);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(root,
                new FrameLayout.LayoutParams(-1, -1));
        session.bind(activity, this);
    }

    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(0xFFFFFFFF);
        return view;
    }

    /** The user closed the screen. */
    protected void onCloseClicked() {
        sink.onClose();
    }

    public void destroy() {
        release();
        if (root != null && root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    @Override
    public FrameLayout getHostRoot() {
        return root;
    }

    @Override
    public ViewGroup getMediaSlot() {
        return mediaSlot;
    }

    @Override
    public List<View> getClickViews() {
        return clickViews;
    }

    @Override
    public List<View> getCreativeViews() {
        return Collections.emptyList();
    }

    @Override
    public List<View> getDirectDownloadViews() {
        return Collections.emptyList();
    }

    @Override
    public boolean applyProviderAttributionBitmap(Bitmap bitmap, View.OnClickListener onClick) {
        if (attribution == null || bitmap == null) {
            return false;
        }
        attribution.setImageBitmap(bitmap);
        attribution.setOnClickListener(onClick);
        return true;
    }

    @Override
    public void loadProviderAttributionImage(String url, AttributionImageCallback callback) {
        // The SDK fetches no images: the network's own logo bitmap is shown instead.
        callback.onImage(null);
    }

    @Override
    public void release() {
        if (attribution != null) {
            attribution.setImageBitmap(null);
            attribution.setOnClickListener(null);
        }
    }
}
