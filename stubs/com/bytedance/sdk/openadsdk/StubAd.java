/*
 * Stand-in for the CSJ (Pangle) ad SDK, written for this project from its callers.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One stand-in ad of any format: a solid blue box naming network and format. Tapping the box is
 * a click; the close control closes it (a reward ad grants its reward first).
 */
final class StubAd implements TTFeedAd, TTRewardVideoAd, TTFullScreenVideoAd, CSJSplashAd,
        TTNativeExpressAd {

    private static final String TAG = "CSJStub";
    private static final int COLOR = 0xFF1565C0;

    private final Context context;
    private final String format;
    private final AdSlot slot;
    /**
     * The price reported by getMediaExtraInfo comes from the stubs.csj.price system property,
     * default 300, not from any bid.
     */
    private final long price = Long.getLong("stubs.csj.price", 300L);
    private final String requestId = UUID.randomUUID().toString();
    /**
     * Every ad expires a fixed 30 minutes after it is built.
     */
    private final long expiresAt = System.currentTimeMillis() + 30 * 60 * 1000L;
    private TextView box;
    private FrameLayout expressView;
    private RewardAdInteractionListener rewardListener;
    private FullScreenVideoAdInteractionListener fullScreenListener;
    private SplashAdListener splashListener;
    private ExpressAdInteractionListener expressListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    StubAd(Context context, String format, AdSlot slot) {
        this.context = context;
        this.format = format;
        this.slot = slot;
    }

    private TextView box() {
        if (box == null) {
            box = new TextView(context);
            box.setText("CSJ " + format);
            box.setTextColor(0xFFFFFFFF);
            box.setGravity(Gravity.CENTER);
            box.setBackgroundColor(COLOR);
        }
        return box;
    }

    /** The box with a close control in a frame, added to the given parent. */
    private void present(ViewGroup parent, Runnable onClick, Runnable onClose) {
        FrameLayout frame = new FrameLayout(context);
        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(0xFFFFFFFF);
        close.setBackgroundColor(0xFF000000);
        View content = box();
        detach(content);
        frame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        content.setOnClickListener(v -> onClick.run());
        close.setOnClickListener(v -> {
            detach(frame);
            onClose.run();
        });
        parent.addView(frame, new FrameLayout.LayoutParams(-1, -1));
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Runs now if the view is on screen, else once it gets there. */
    private static void whenShown(View view, Runnable shown) {
        if (view.isAttachedToWindow()) {
            shown.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    public void win(Double auctionPrice) {
        // Win and loss notices are only logged in this stub and go nowhere else.
        Log.i(TAG, "win notice: " + format + " price=" + auctionPrice);
    }

    @Override
    public void loss(Double auctionPrice, String reason, String winBidder) {
        Log.i(TAG, "loss notice: " + format + " price=" + auctionPrice + " reason=" + reason
                + " winner=" + winBidder);
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", price);
        info.put("request_id", requestId);
        return info;
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public long getExpirationTimestamp() {
        return expiresAt;
    }

    // reward

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // No video plays and nothing is skipped or fails, so closing calls onVideoComplete,
        // onRewardArrived and onAdClose in that order, and onRewardVerify is never called.
        present(activity.findViewById(android.R.id.content), rewardListener::onAdVideoBarClick, () -> {
            rewardListener.onVideoComplete();
            Bundle extra = new Bundle();
            extra.putInt("reward_extra_key_reward_amount", slot.rewardAmount);
            extra.putString("reward_extra_key_reward_name", slot.rewardName);
            rewardListener.onRewardArrived(true, 0, extra);
            rewardListener.onAdClose();
        });
        rewardListener.onAdShow();
    }

    // interstitial

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        present(activity.findViewById(android.R.id.content), fullScreenListener::onAdVideoBarClick, () -> {
            fullScreenListener.onVideoComplete();
            fullScreenListener.onAdClose();
        });
        fullScreenListener.onAdShow();
    }

    // splash

    @Override
    public void setSplashAdListener(SplashAdListener listener) {
        splashListener = listener;
    }

    @Override
    public void showSplashView(ViewGroup container) {
        // The close type passed is always 1, whatever closed the splash.
        present(container, () -> splashListener.onSplashAdClick(this),
                () -> splashListener.onSplashAdClose(this, 1));
        splashListener.onSplashAdShow(this);
    }

    // express (banner and express feed)

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        expressListener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    @Override
    public void render() {
        FrameLayout view = new FrameLayout(context);
        expressView = view;
        // Render never fails in this stub: onRenderFail is never called, and onRenderSuccess fires
        // at once with the slot's accepted size.
        present(view, () -> expressListener.onAdClicked(box, 0), () -> {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "close", false);
            }
        });
        whenShown(view, () -> expressListener.onAdShow(view, 0));
        expressListener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
    }

    @Override
    public View getExpressAdView() {
        return expressView;
    }

    @Override
    public void destroy() {
        if (expressView != null) {
            detach(expressView);
        }
    }

    // native (self-rendered)

    @Override
    public TTImage getIcon() {
        return new TTImage(64, 64, "stub://csj/icon");
    }

    @Override
    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(1280, 720, "stub://csj/image"));
    }

    @Override
    public String getTitle() {
        return "CSJ " + format + " title";
    }

    @Override
    public String getDescription() {
        return "CSJ " + format + " description";
    }

    @Override
    public int getAppSize() {
        return 0;
    }

    @Override
    public int getAppScore() {
        return 4;
    }

    @Override
    public int getInteractionType() {
        // By the interface's codes, these values make the ad neither a download ad nor a video ad,
        // which matches getVideoCoverImage returning null.
        return 3;
    }

    @Override
    public int getImageMode() {
        return 3;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        return new ComplianceInfo();
    }

    @Override
    public View getAdView() {
        return box();
    }

    @Override
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(32, 14, Bitmap.Config.ARGB_8888);
        logo.eraseColor(COLOR);
        return logo;
    }

    @Override
    public TTImage getVideoCoverImage() {
        return null;
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> imageViews,
                                           List<View> clickViews, List<View> creativeViews,
                                           List<View> directDownloadViews, View dislikeView,
                                           AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        for (List<View> views : List.of(creativeViews, directDownloadViews)) {
            for (View view : views) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        whenShown(container, () -> listener.onAdShow(this));
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
    }
}
