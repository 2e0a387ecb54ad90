/*
 * Builds a full-screen, self-rendered ad view on top of an Activity's content and acts as the
 * native session's host binding. start() must run first. It wires the ad's sink, builds the media
 * slot, title, description, attribution icon, badge and close control, and attaches the root under
 * android.R.id.content. Only after that does it call session.bind, so the binding getters return
 * built views rather than null or empty lists. The badge animator writes badgeState every frame
 * for DropIconView, and a layout listener keeps the shadow aligned with the pill. destroy()
 * releases the attribution icon, stops the animator and detaches the root.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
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
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;
import com.tapsdk.tapad.group.ads.InterstitialAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The screen of a self-rendered interstitial (and, through RewardSelfRenderer, reward): the
 * session's media, title and text over the Activity's content, the drop badge with its shadow,
 * and a close control. It is the host side of the session's full-screen binding; events go
 * through the session's event sink. Tapping the badge is a click.
 */
public class SelfRenderController implements AdapterNativeFullscreenBinding {

    public final Activity activity;
    public final AdapterNativeFullscreenSession session;
    public final AdapterAdEventSink sink;
    /**
     * This is set only by the public constructor. Subclasses such as the reward screen leave it
     * null, so start skips the sink wiring for them.
     */
    private InterstitialAd ad;
    private FrameLayout root;
    private FrameLayout mediaSlot;
    private ImageView attribution;
    /**
     * This list stays empty until start replaces it.
     */
    private List<View> clickViews = Collections.emptyList();
    /** What the drop badge draws, driven by the badge animator. */
    public final RenderState badgeState = new RenderState();
    /**
     * This is null until start runs, so destroy before start does nothing here.
     */
    private ValueAnimator badgeAnimator;

    public SelfRenderController(Activity activity, InterstitialAd ad) {
        // ad must not be null, because ad.eventSink is read here.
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
        // Before binding, the sink gets this screen as its binding and the ad as its listener.
        if (ad != null) {
            ad.eventSink.binding = this;
            ad.eventSink.listener = ad;
        }
        root = session.createActivityRoot(activity);
        root.setBackgroundColor(0xFF202020);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        mediaSlot = new FrameLayout(activity);
        // Any mode other than 2 puts a grey panel in the slot; with mode 2 the slot stays empty.
        if (session.getImageMode() != 2) {
            // The SDK fetches no images: a plain panel stands where the image goes.
            View placeholder = new View(activity);
            placeholder.setBackgroundColor(0xFF607D8B);
            mediaSlot.addView(placeholder, new FrameLayout.LayoutParams(-1, -1));
        }
        // Height 0 with weight 1 lets the media slot take all the height that the title and
        // description leave.
        column.addView(mediaSlot, new LinearLayout.LayoutParams(-1, 0, 1f));
        TextView title = text(session.getTitle(), 20);
        TextView description = text(session.getDescription(), 14);
        column.addView(title);
        column.addView(description);
        root.addView(column, new FrameLayout.LayoutParams(-1, -1));
        attribution = new ImageView(activity);
        // -2 means WRAP_CONTENT. The icon sits at the bottom start and shows nothing until
        // applyProviderAttributionBitmap sets a bitmap.
        root.addView(attribution, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START));
        // Views added later draw on top, so the badge covers the column and the close control
        // covers everything.
        DropIconView badge = addBadge();
        TextView close = text("Close", 16);
        close.setBackgroundColor(0xFF000000);
        close.setOnClickListener(v -> onCloseClicked());
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        // The close control is left out of the click views, so tapping it only closes the screen.
        clickViews = Arrays.asList(title, description, badge);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(root,
                new FrameLayout.LayoutParams(-1, -1));
        // The session is bound last, after the root is on screen and every view the getters return
        // exists.
        session.bind(activity, this);
    }

    /**
     * The drop badge over the content, its shadow behind the pill, and the animator that drops it
     * in and opens it; pressing it scales it down and back.
     */
    private DropIconView addBadge() {
        RenderState state = badgeState;
        state.ready = true;
        state.label = "Ad";
        state.offsetPercent = 5f;
        state.animMode = "DROPPING";
        state.bodyColor = 0xFFFFFFFF;
        state.borderColor = 0xFFE0E0E0;
        state.faceColor = 0xFFFF6D00;
        state.glyphColor = 0xFFFFFFFF;
        state.textColor = 0xFF212121;
        state.baseColor = 0xFFFF6D00;
        state.glowColor = 0x66FFAB40;
        state.shadowColor = 0xCC000000;
        // The shadow starts at 0×0; placeShadow sizes and places it after each layout of root.
        BlurShadowView shadow = new BlurShadowView(activity);
        shadow.shadowEnabled = true;
        shadow.shadowColor = state.shadowColor;
        shadow.shadowMode = 1;
        DropIconView badge = new DropIconView(activity);
        badge.state = state;
        // The shadow is added before the badge so that the pill draws over it.
        root.addView(shadow, new FrameLayout.LayoutParams(0, 0));
        root.addView(badge, new FrameLayout.LayoutParams(-1, -1));
        root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                placeShadow(shadow, right - left, bottom - top));
        ScaleAnimState press = new ScaleAnimState(badge);
        badge.setOnTouchListener((view, event) -> {
            // Only ACTION_DOWN starts a pulse, which scales the badge 1 → 0.96 → 1 over 160 ms.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.96f, 1f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.96f, 1f)).setDuration(160L);
                pulse.addListener(new ScaleResetListener(press));
                press.activeAnimator = pulse;
                pulse.start();
            }
            // Returning false leaves the event unconsumed, so the badge's normal touch handling,
            // including clicks, still runs.
            return false;
        });
        // 0-0.5: the blob drops in; 0.5-1: the badge opens into the pill.
        badgeAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1600L);
        badgeAnimator.addUpdateListener(animator -> {
            // For example, t = 0.25 gives dropProgress 0.5 and openProgress 0, while t = 0.75
            // gives dropProgress 1, openProgress 0.5 and an empty animMode.
            float t = (float) animator.getAnimatedValue();
            state.elapsedMs = animator.getCurrentPlayTime();
            state.dropProgress = Math.min(1f, t * 2f);
            state.openProgress = Math.max(0f, t * 2f - 1f);
            state.animMode = t < 0.5f ? "DROPPING" : "";
            state.scaleProgress = t;
            shadow.progress = t;
            // Both views must be invalidated to redraw, because they read the state only when they
            // draw.
            badge.invalidate();
            shadow.invalidate();
        });
        badgeAnimator.start();
        return badge;
    }

    /** Puts the shadow behind the open pill, as DropIconView places it on its 375-wide stage. */
    private void placeShadow(BlurShadowView shadow, int width, int height) {
        // fit scales the 375×812 stage to the view while keeping its aspect ratio; for example, a
        // 750×1624 root gives fit 2.
        float fit = Math.min(width / 375f, height / 812f);
        // The margin pads every side so the blur has room beyond the pill.
        int margin = AdapterViewSupport.dpToPx(activity, 32f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shadow.getLayoutParams();
        // This centres the scaled stage, moves 120 stage units right and subtracts the margin.
        // With fit 2 and a 64 px margin, the result is 0 + 240 − 64 = 176.
        int left = Math.round((width - 375f * fit) / 2f + 120f * fit) - margin;
        // With fit 2, height 1624 and offset 5, this gives round(200 + 81.2) − 64 = 217.
        int top = Math.round(100f * fit + height * badgeState.offsetPercent / 100f) - margin;
        // With fit 2 and a 64 px margin, the width is 290 + 128 = 418 and the height is 60 + 128 =
        // 188.
        int shadowWidth = Math.round(145f * fit) + 2 * margin;
        int shadowHeight = Math.round(30f * fit) + 2 * margin;
        // The params are reapplied only when something moved, which avoids a new layout request on
        // every pass.
        if (params.leftMargin != left || params.topMargin != top || params.width != shadowWidth
                || params.height != shadowHeight) {
            params.leftMargin = left;
            params.topMargin = top;
            params.width = shadowWidth;
            params.height = shadowHeight;
            // The change is posted rather than set directly because this code runs inside root's
            // layout callback.
            shadow.post(() -> shadow.setLayoutParams(params));
        }
    }

    /**
     * The size is in sp, and the text is always white.
     */
    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(0xFFFFFFFF);
        return view;
    }

    /** The user closed the screen. */
    protected void onCloseClicked() {
        // Subclasses override this method; the reward screen grants the reward before closing.
        sink.onClose();
    }

    public void destroy() {
        // Releasing first clears the attribution icon while the views still exist.
        release();
        if (badgeAnimator != null) {
            badgeAnimator.cancel();
            // dismissed is set only if start ran and created the animator.
            badgeState.dismissed = true;
        }
        // The root is removed only if it is still attached, so calling destroy twice does not
        // throw.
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

    /**
     * No creative or direct-download views are offered; both methods return fixed empty lists.
     */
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
        // This returns false before start has built the icon or when no bitmap is given, so the
        // caller knows nothing was shown.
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
